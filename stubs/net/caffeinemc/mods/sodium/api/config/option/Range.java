// Stand-in for Sodium's slider Range.
package net.caffeinemc.mods.sodium.api.config.option;

public record Range(int min, int max, int step) {
}
