// Stand-in for blaze3d's MeshData: packed quads, drawn with 6 indices each.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

public record MeshData(ByteBuffer vertexBuffer, int vertexCount) implements AutoCloseable {
    public DrawState drawState() {
        return new DrawState(vertexCount / 4 * 6);
    }

    @Override
    public void close() {
    }

    public record DrawState(int indexCount) {
    }
}
