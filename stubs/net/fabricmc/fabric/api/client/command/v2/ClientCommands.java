// Stand-in for Fabric API's ClientCommands: builds the literal and argument nodes of a client command.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher.Node;
import com.mojang.brigadier.arguments.IntegerArgumentType;

public final class ClientCommands {
    public static Node<FabricClientCommandSource> literal(String name) {
        return new Node<>(name, null);
    }

    public static Node<FabricClientCommandSource> argument(String name, IntegerArgumentType type) {
        return new Node<>(name, type);
    }
}
