// Stand-in for blaze3d's RenderTarget: the main target's colour and depth views.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.textures.GpuTextureView;

public class RenderTarget {
    private final GpuTextureView color = new GpuTextureView();
    private final GpuTextureView depth = new GpuTextureView();

    public GpuTextureView getColorTextureView() {
        return color;
    }

    public GpuTextureView getDepthTextureView() {
        return depth;
    }
}
