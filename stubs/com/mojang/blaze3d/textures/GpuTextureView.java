// Stand-in for blaze3d's GpuTextureView: a handle, with nothing on a GPU.
package com.mojang.blaze3d.textures;

public class GpuTextureView {
}
