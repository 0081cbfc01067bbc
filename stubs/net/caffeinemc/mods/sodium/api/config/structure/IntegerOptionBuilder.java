// Stand-in for Sodium's IntegerOptionBuilder: a slider over a range, labelled by its formatter.
package net.caffeinemc.mods.sodium.api.config.structure;

import net.caffeinemc.mods.sodium.api.config.option.ControlValueFormatter;
import net.caffeinemc.mods.sodium.api.config.option.Range;
import net.minecraft.resources.Identifier;

public class IntegerOptionBuilder extends OptionGroupBuilder.Option<Integer> {
    private Range range;
    private ControlValueFormatter formatter;

    IntegerOptionBuilder(Identifier id) {
        super(id);
    }

    public void setRange(Range range) {
        this.range = range;
    }

    public void setValueFormatter(ControlValueFormatter formatter) {
        this.formatter = formatter;
    }

    @Override
    public String valueText() {
        return formatter.format(getter.get()).getString();
    }

    /** A slider stops only at the range's steps. */
    @Override
    protected Integer parse(String text) {
        int v = Integer.parseInt(text);
        if (v < range.min() || v > range.max() || (v - range.min()) % range.step() != 0) {
            throw new IllegalArgumentException(v + " is not on the slider " + range);
        }
        return v;
    }
}
