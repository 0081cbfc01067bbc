// Stand-in for Minecraft's AbstractTexture: a loaded texture's view and sampler, with nothing on a GPU.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.textures.GpuTextureView;

public class AbstractTexture {
    private final GpuTextureView view = new GpuTextureView();
    private final Object sampler = new Object();

    public GpuTextureView getTextureView() {
        return view;
    }

    public Object getSampler() {
        return sampler;
    }
}
