// Stand-in for blaze3d's GpuDevice.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;

import java.util.function.Supplier;

public class GpuDevice {
    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder();
    }

    /**
     * Ignores label and usage and reserves no GPU memory, unlike blaze3d.
     */
    public GpuBuffer createBuffer(Supplier<String> label, int usage, long size) {
        return new GpuBuffer(size);
    }
}
