/*
 * Builds the client-side /starfall command tree, whose status, star, bolide, shower and test
 * subcommands each forward to the shared meteor renderer and then send a chat message. Every
 * branch goes through withLevel, so the renderer is reached only while a world is loaded. register
 * expects the dispatcher handed over by Fabric's client command callback.
 */
package dev.galvimex.starfall;

import static net.fabricmc.fabric.api.client.command.v2.ClientCommands.argument;
import static net.fabricmc.fabric.api.client.command.v2.ClientCommands.literal;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

public final class StarfallCommands {

    private StarfallCommands() {}

    public static void register(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        // A bare /starfall shower fires 12 stars, while the count argument accepts only 1 to 40,
        // so Brigadier rejects values such as 0 or 41 before volley runs.
        dispatcher.register(literal("starfall")
            .then(literal("status")
                .executes(c -> withLevel(c.getSource(), (s, level) ->
                    s.sendFeedback(Component.literal(
                        "[Starfall] " + MeteorRenderer.INSTANCE.describe(level))))))
            .then(literal("star")
                .executes(c -> withLevel(c.getSource(), (s, level) -> {
                    // false asks for an ordinary falling star; the bolide branch below passes
                    // true.
                    MeteorRenderer.INSTANCE.commandSpawn(level, false);
                    s.sendFeedback(Component.literal(
                        "[Starfall] one falling star. (Use /starfall test if it's daytime.)"));
                })))
            .then(literal("bolide")
                .executes(c -> withLevel(c.getSource(), (s, level) -> {
                    MeteorRenderer.INSTANCE.commandSpawn(level, true);
                    s.sendFeedback(Component.literal(
                        "[Starfall] bolide inbound. (Use /starfall test if it's daytime.)"));
                })))
            .then(literal("shower")
                .executes(c -> withLevel(c.getSource(), (s, level) ->
                    volley(s, level, 12)))
                .then(argument("count", IntegerArgumentType.integer(1, 40))
                    .executes(c -> withLevel(c.getSource(), (s, level) ->
                        volley(s, level, IntegerArgumentType.getInteger(c, "count"))))))
            .then(literal("test")
                .executes(c -> withLevel(c.getSource(), (s, level) -> {
                    MeteorRenderer.INSTANCE.commandTest(level);
                    s.sendFeedback(Component.literal(
                        "[Starfall] test mode: streaks render at full strength for 60 s."));
                }))));
    }

    /**
     * The feedback echoes the requested count, so /starfall shower 5 reports 5 stars.
     */
    private static void volley(FabricClientCommandSource s, ClientLevel level, int count) {
        MeteorRenderer.INSTANCE.commandVolley(level, count);
        s.sendFeedback(Component.literal(
            "[Starfall] " + count + " stars from tonight's radiant."));
    }

    /**
     * Resolves the current client world and hands it to the action. It returns the Brigadier
     * result: 1 on success, or 0 after sending an error when no world is loaded.
     */
    private static int withLevel(FabricClientCommandSource source,
                                 BiConsumer<FabricClientCommandSource, ClientLevel> action) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            source.sendError(Component.literal("[Starfall] not in a world."));
            return 0;
        }
        action.accept(source, level);
        return 1;
    }
}
