// Stand-in for Fabric API's LevelRenderContext: the level render state of the frame being drawn.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.minecraft.client.renderer.state.level.SkyRenderState;

public record LevelRenderContext(LevelState levelState) {
    public static final class LevelState {
        public final SkyRenderState skyRenderState = new SkyRenderState();
    }
}
