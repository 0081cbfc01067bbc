// Stand-in for blaze3d's CommandEncoder: counts the bytes uploaded, so the host can report them.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Supplier;

public class CommandEncoder {
    public static long bytesUploaded;

    /**
     * Copies nothing and only counts bytes; blaze3d uploads the data into the slice.
     */
    public void writeToBuffer(GpuBufferSlice slice, ByteBuffer data) {
        if (data.remaining() > slice.length()) throw new IllegalArgumentException("data larger than the slice");
        bytesUploaded += data.remaining();
    }

    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView color, Optional<Integer> clearColor,
                                       GpuTextureView depth, OptionalDouble clearDepth) {
        return new RenderPass();
    }
}
