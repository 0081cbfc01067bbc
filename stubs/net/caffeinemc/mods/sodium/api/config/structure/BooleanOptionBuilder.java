// Stand-in for Sodium's BooleanOptionBuilder: an on/off option.
package net.caffeinemc.mods.sodium.api.config.structure;

import net.minecraft.resources.Identifier;

public class BooleanOptionBuilder extends OptionGroupBuilder.Option<Boolean> {
    BooleanOptionBuilder(Identifier id) {
        super(id);
    }

    @Override
    protected Boolean parse(String text) {
        if (!text.matches("true|false")) throw new IllegalArgumentException("expected true or false, found " + text);
        return Boolean.valueOf(text);
    }
}
