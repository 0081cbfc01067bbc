// Stand-in for Sodium's ModOptionsBuilder: one mod's entry on the options screen.
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public class ModOptionsBuilder {
    public final String title;
    public final List<OptionPageBuilder> pages = new ArrayList<>();
    public Identifier icon;

    ModOptionsBuilder(String title) {
        this.title = title;
    }

    public ModOptionsBuilder setIcon(Identifier icon) {
        this.icon = icon;
        return this;
    }

    public void addPage(OptionPageBuilder page) {
        pages.add(page);
    }
}
