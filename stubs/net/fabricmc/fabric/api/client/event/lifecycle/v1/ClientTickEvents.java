// Stand-in for Fabric API's client tick events; its Event keeps the listeners that the host fires in order.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import java.util.ArrayList;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;

public final class ClientTickEvents {
    public static final Event<Consumer<Minecraft>> END_CLIENT_TICK = new Event<>();

    /** The host fires an event by calling each registered listener in order. */
    public static final class Event<T> extends ArrayList<T> {
        public void register(T listener) {
            add(listener);
        }
    }
}
