// Stand-in for Sodium's OptionGroupBuilder; Option holds what the boolean and integer option builders share.
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.caffeinemc.mods.sodium.api.config.StorageEventHandler;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class OptionGroupBuilder {
    public final List<Option<?>> options = new ArrayList<>();

    public void addOption(Option<?> option) {
        options.add(option);
    }

    public abstract static class Option<T> {
        public final Identifier id;
        public Component name;
        public Component tooltip;
        public T defaultValue;
        private Consumer<T> setter;
        protected Supplier<T> getter;
        private StorageEventHandler storage;

        Option(Identifier id) {
            this.id = id;
        }

        public void setName(Component name) {
            this.name = name;
        }

        public void setTooltip(Component tooltip) {
            this.tooltip = tooltip;
        }

        public void setBinding(Consumer<T> setter, Supplier<T> getter) {
            this.setter = setter;
            this.getter = getter;
        }

        public void setStorageHandler(StorageEventHandler storage) {
            this.storage = storage;
        }

        public void setDefaultValue(T value) {
            defaultValue = value;
        }

        /** The current value as its control shows it. */
        public String valueText() {
            return String.valueOf(getter.get());
        }

        /** Applies a typed value as the screen does: through the binding, then the storage handler. */
        public void apply(String text) {
            setter.accept(parse(text));
            storage.afterSave();
        }

        protected abstract T parse(String text);
    }
}
