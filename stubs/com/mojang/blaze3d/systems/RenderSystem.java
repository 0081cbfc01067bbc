// Stand-in for blaze3d's RenderSystem: hands out the device and shared buffers, with nothing on a GPU.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static AutoStorageIndexBuffer getSequentialBuffer(PrimitiveTopology topology) {
        return new AutoStorageIndexBuffer();
    }

    public static DynamicUniforms getDynamicUniforms() {
        // Writes neither input anywhere; blaze3d stores both in its uniform buffer.
        return (modelView, colorModulator) -> new GpuBuffer(80).slice(0, 80);
    }

    public static Matrix4f getModelViewMatrixCopy() {
        // Identity here; blaze3d copies the current model-view matrix.
        return new Matrix4f();
    }

    public static void bindDefaultUniforms(RenderPass pass) {
    }

    public static final class AutoStorageIndexBuffer {
        public GpuBuffer getBuffer(int indexCount) {
            return new GpuBuffer(indexCount * 4L);
        }

        public String type() {
            return "INT";
        }
    }

    public interface DynamicUniforms {
        GpuBufferSlice writeTransform(Matrix4f modelView, Vector4f colorModulator);
    }
}
