/*
 * Registers the Starfall page in Sodium's options screen and binds each control directly to a
 * field of the shared config singleton. It builds two groups, master settings (enabled, frequency,
 * brightness) and event toggles (showers, bolides, colorful, sparkles), and places both on one
 * page under the mod's entry. The bool and slider helpers give every option the same id scheme,
 * name and tooltip keys, binding, storage handler and default. A new option therefore needs a
 * config field, a key pair and one call here.
 */
package dev.galvimex.starfall;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.caffeinemc.mods.sodium.api.config.ConfigEntryPoint;
import net.caffeinemc.mods.sodium.api.config.StorageEventHandler;
import net.caffeinemc.mods.sodium.api.config.option.ControlValueFormatter;
import net.caffeinemc.mods.sodium.api.config.option.Range;
import net.caffeinemc.mods.sodium.api.config.structure.BooleanOptionBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.ConfigBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.IntegerOptionBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.ModOptionsBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionGroupBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionPageBuilder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Sodium Options screen entry point. */
public class StarfallConfigMenu implements ConfigEntryPoint {

    @Override
    public void registerConfigLate(ConfigBuilder builder) {
        StarfallConfig cfg = StarfallConfig.get();
        // Every option shares this handler, which rewrites the whole starfall.json from the
        // current field values, not only the changed one.
        StorageEventHandler save = cfg::save;

        ModOptionsBuilder mod = builder.registerModOptions("starfall", "Starfall", Starfall.VERSION)
                .setIcon(Identifier.parse("starfall:icon.png"));

        OptionGroupBuilder master = builder.createOptionGroup();
        // The defaults passed here (true, FREQ_NORMAL, 90) repeat the field initialisers in
        // StarfallConfig, so the two must be changed together.
        master.addOption(bool(builder, "enabled", "starfall.option.enabled", save, v -> cfg.enabled = v, () -> cfg.enabled, true));
        // The slider steps from 0 to 3 by 1 to match the FREQ_ constants. The formatter shows each
        // step's translated label, and any other value falls to the normal label.
        master.addOption(slider(builder, "frequency", "starfall.option.frequency", save, v -> cfg.frequency = v, () -> cfg.frequency,
                StarfallConfig.FREQ_NORMAL, new Range(StarfallConfig.FREQ_OFF, StarfallConfig.FREQ_BUSY, 1),
                v -> Component.translatable(switch (v) {
                    case StarfallConfig.FREQ_OFF  -> "starfall.freq.off";
                    case StarfallConfig.FREQ_RARE -> "starfall.freq.rare";
                    case StarfallConfig.FREQ_BUSY -> "starfall.freq.busy";
                    default                       -> "starfall.freq.normal";
                })));
        // The range of 20 to 100 in steps of 5 matches the clamp in StarfallConfig.brightness(),
        // and the label shows the raw percent, for example 90%.
        master.addOption(slider(builder, "brightness", "starfall.option.brightness", save, v -> cfg.brightness = v, () -> cfg.brightness,
                90, new Range(20, 100, 5), v -> Component.literal(v + "%")));

        OptionGroupBuilder events = builder.createOptionGroup();
        events.addOption(bool(builder, "showers", "starfall.option.showers", save, v -> cfg.showers = v, () -> cfg.showers, true));
        events.addOption(bool(builder, "bolides", "starfall.option.bolides", save, v -> cfg.bolides = v, () -> cfg.bolides, true));
        events.addOption(bool(builder, "colorful", "starfall.option.colorful", save, v -> cfg.colorful = v, () -> cfg.colorful, true));
        events.addOption(bool(builder, "sparkles", "starfall.option.sparkles", save, v -> cfg.sparkles = v, () -> cfg.sparkles, true));

        OptionPageBuilder page = builder.createOptionPage();
        page.setName(Component.translatable("starfall.page.title"));
        page.addOptionGroup(master);
        page.addOptionGroup(events);
        mod.addPage(page);
    }

    private static BooleanOptionBuilder bool(ConfigBuilder builder, String path, String key, StorageEventHandler save,
                                             Consumer<Boolean> setter, Supplier<Boolean> getter, boolean def) {
        // The tooltip key is the name key plus .tooltip, for example
        // starfall.option.showers.tooltip, so the language file needs both entries.
        var b = builder.createBooleanOption(id(path));
        b.setName(Component.translatable(key));
        b.setTooltip(Component.translatable(key + ".tooltip"));
        b.setBinding(setter, getter);
        b.setStorageHandler(save);
        b.setDefaultValue(def);
        return b;
    }

    private static IntegerOptionBuilder slider(ConfigBuilder builder, String path, String key, StorageEventHandler save,
                                               Consumer<Integer> setter, Supplier<Integer> getter, int def, Range range,
                                               ControlValueFormatter formatter) {
        var b = builder.createIntegerOption(id(path));
        b.setName(Component.translatable(key));
        b.setTooltip(Component.translatable(key + ".tooltip"));
        b.setBinding(setter, getter);
        b.setRange(range);
        b.setValueFormatter(formatter);
        b.setStorageHandler(save);
        b.setDefaultValue(def);
        return b;
    }

    /**
     * All option ids share the starfall namespace, for example starfall:brightness.
     */
    private static Identifier id(String path) {
        return Identifier.parse("starfall:" + path);
    }
}
