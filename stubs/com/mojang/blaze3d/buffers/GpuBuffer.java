// Stand-in for blaze3d's GpuBuffer: a sized buffer that slices within its bounds, with nothing on a GPU.
package com.mojang.blaze3d.buffers;

public class GpuBuffer implements AutoCloseable {
    private final long size;
    private boolean closed;

    public GpuBuffer(long size) {
        this.size = size;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    public GpuBufferSlice slice(long offset, long length) {
        if (closed || offset + length > size) throw new IllegalStateException("slice out of a closed or smaller buffer");
        return new GpuBufferSlice(this, offset, length);
    }
}
