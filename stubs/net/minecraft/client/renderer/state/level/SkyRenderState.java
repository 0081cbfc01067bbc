// Stand-in for Minecraft's SkyRenderState, filled by the host from the level before each frame.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.level.dimension.DimensionType;

public class SkyRenderState {
    public DimensionType.Skybox skybox;
    public float starBrightness;
    public float rainBrightness;
}
