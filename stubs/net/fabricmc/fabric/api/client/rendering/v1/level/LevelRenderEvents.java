// Stand-in for Fabric API's level render events.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.Event;

public final class LevelRenderEvents {
    public static final Event<Consumer<LevelRenderContext>> AFTER_TRANSLUCENT_TERRAIN = new Event<>();
}
