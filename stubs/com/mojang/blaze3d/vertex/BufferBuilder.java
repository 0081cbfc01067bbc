// Stand-in for blaze3d's BufferBuilder: packs POSITION_TEX_COLOR vertices, 24 bytes each.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.PrimitiveTopology;

import java.nio.ByteBuffer;

public class BufferBuilder {
    private final ByteBuffer buffer;
    private int vertices;

    public BufferBuilder(ByteBufferBuilder memory, PrimitiveTopology topology, DefaultVertexFormat format) {
        buffer = memory.buffer;
    }

    public BufferBuilder addVertex(float x, float y, float z) {
        vertices++;
        // Puts into a fixed-size buffer that throws when full; blaze3d's ByteBufferBuilder grows.
        buffer.putFloat(x).putFloat(y).putFloat(z);
        return this;
    }

    public BufferBuilder setUv(float u, float v) {
        buffer.putFloat(u).putFloat(v);
        return this;
    }

    public BufferBuilder setColor(int r, int g, int b, int a) {
        buffer.put((byte) r).put((byte) g).put((byte) b).put((byte) a);
        return this;
    }

    /** Null when no vertex was added. */
    public MeshData build() {
        return vertices == 0 ? null : new MeshData(buffer.flip(), vertices);
    }
}
