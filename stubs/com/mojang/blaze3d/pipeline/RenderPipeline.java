// Stand-in for blaze3d's RenderPipeline: its builder takes the settings and compiles no shader.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.resources.Identifier;

public class RenderPipeline {
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder withLocation(Identifier location) {
            return this;
        }

        public Builder withVertexShader(String shader) {
            return this;
        }

        public Builder withFragmentShader(String shader) {
            return this;
        }

        public Builder withBindGroupLayout(BindGroupLayouts layout) {
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            return this;
        }

        public Builder withCull(boolean cull) {
            return this;
        }

        public Builder withVertexBinding(int slot, DefaultVertexFormat format) {
            return this;
        }

        public Builder withPrimitiveTopology(PrimitiveTopology topology) {
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState state) {
            return this;
        }

        /**
         * Every setting above is dropped and build returns an empty pipeline, whereas blaze3d's
         * builder keeps them in the pipeline it builds.
         */
        public RenderPipeline build() {
            return new RenderPipeline();
        }
    }
}
