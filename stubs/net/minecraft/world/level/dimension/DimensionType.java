// Stand-in for Minecraft's DimensionType: only the kind of sky it draws.
package net.minecraft.world.level.dimension;

public record DimensionType(Skybox skybox) {
    public enum Skybox { NONE, OVERWORLD }
}
