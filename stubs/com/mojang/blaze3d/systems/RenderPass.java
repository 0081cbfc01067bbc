// Stand-in for blaze3d's RenderPass: draws nothing, counts the quads drawn so the host can report them.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTextureView;

public class RenderPass implements AutoCloseable {
    public static int quadsDrawn;

    public void setPipeline(RenderPipeline pipeline) {
    }

    public void setUniform(String name, GpuBufferSlice value) {
    }

    public void bindTexture(String name, GpuTextureView view, Object sampler) {
    }

    public void setVertexBuffer(int slot, GpuBufferSlice vertices) {
    }

    public void setIndexBuffer(GpuBuffer indices, String indexType) {
    }

    /**
     * Draws nothing and only adds indexCount / 6 quads; blaze3d issues an indexed GPU draw.
     */
    public void drawIndexed(int indexCount, int instanceCount, int firstIndex, int baseVertex, int firstInstance) {
        quadsDrawn += indexCount / 6;
    }

    @Override
    public void close() {
    }
}
