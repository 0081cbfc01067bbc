// Stand-in for Sodium's ControlValueFormatter: the label a slider shows for a value.
package net.caffeinemc.mods.sodium.api.config.option;

import net.minecraft.network.chat.Component;

public interface ControlValueFormatter {
    Component format(int value);
}
