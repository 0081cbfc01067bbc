// Stand-in for Fabric API's client command registration callback.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.Event;

public interface ClientCommandRegistrationCallback {
    Event<ClientCommandRegistrationCallback> EVENT = new Event<>();

    /**
     * Fabric types this parameter as CommandBuildContext, not Object.
     */
    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, Object buildContext);
}
