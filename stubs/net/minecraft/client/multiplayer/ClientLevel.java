// Stand-in for Minecraft's ClientLevel: the times, rain and seeded random that the stand-in host sets.
package net.minecraft.client.multiplayer;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.dimension.DimensionType;

public class ClientLevel {
    public long gameTime;
    public long clockTime = 18000L;
    public float rain;
    private final DimensionType dimensionType;
    /**
     * The seed is fixed at 1, unlike Minecraft's, so runs repeat.
     */
    private final RandomSource random = RandomSource.create(1L);

    public ClientLevel(DimensionType.Skybox skybox) {
        dimensionType = new DimensionType(skybox);
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getOverworldClockTime() {
        return clockTime;
    }

    /**
     * This ignores partialTick; Minecraft interpolates between ticks.
     */
    public float getRainLevel(float partialTick) {
        return rain;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }
}
