// Stand-in for Fabric API's client command source: feedback and errors go to the host's chat as lines.
package net.fabricmc.fabric.api.client.command.v2;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class FabricClientCommandSource {
    private final Consumer<String> chat;

    public FabricClientCommandSource(Consumer<String> chat) {
        this.chat = chat;
    }

    public void sendFeedback(Component message) {
        chat.accept(message.getString());
    }

    public void sendError(Component message) {
        chat.accept("error: " + message.getString());
    }
}
