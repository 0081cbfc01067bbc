/*
 * Client entry point: loads the config, hooks the shared meteor renderer into the end of each
 * client tick and into world rendering after translucent terrain, and registers the /starfall
 * client commands. The tick hook, the render hook and the commands all share that one renderer.
 */
package dev.galvimex.starfall;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Starfall implements ClientModInitializer {

    public static final String MOD_ID  = "starfall";
    public static final String VERSION = "1.0.0";
    public static final Logger LOGGER  = LoggerFactory.getLogger("Starfall");

    @Override
    public void onInitializeClient() {
        // Called only for its side effect: it forces the config to be read, or created and written
        // with defaults, before any hook reads it.
        StarfallConfig.get();

        ClientTickEvents.END_CLIENT_TICK
                .register(mc -> MeteorRenderer.INSTANCE.onClientTick());

        // Meteors are drawn once translucent terrain has been rendered.
        LevelRenderEvents.AFTER_TRANSLUCENT_TERRAIN
                .register(MeteorRenderer.INSTANCE::onRenderStage);

        ClientCommandRegistrationCallback.EVENT.register(
                (dispatcher, access) -> StarfallCommands.register(dispatcher));

        LOGGER.info("[Starfall] Initialised.");
    }
}
