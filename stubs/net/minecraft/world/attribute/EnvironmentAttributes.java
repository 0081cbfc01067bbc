// Stand-in for Minecraft's environment attributes that a camera probes.
package net.minecraft.world.attribute;

public enum EnvironmentAttributes { STAR_BRIGHTNESS }
