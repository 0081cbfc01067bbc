// Stand-in for blaze3d's ColorTargetState.
package com.mojang.blaze3d.pipeline;

public record ColorTargetState(BlendFunction blendFunction) {
}
