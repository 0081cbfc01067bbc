/*
 * Holds the mod's settings as a lazily created singleton backed by starfall.json in the Fabric
 * config directory, read and written with Gson. The public fields are both what gets serialised
 * and what the options screen edits. The frequency() and brightness() accessors clamp them, so
 * out-of-range values in the file do no harm.
 */
package dev.galvimex.starfall;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public class StarfallConfig {

    private static final Gson GSON =
            new GsonBuilder().setPrettyPrinting().create();
    private static StarfallConfig instance;

    // Meteor rate levels.
    public static final int FREQ_OFF    = 0;
    public static final int FREQ_RARE   = 1;
    public static final int FREQ_NORMAL = 2;
    public static final int FREQ_BUSY   = 3;

    public boolean enabled    = true;
    public int     frequency  = FREQ_NORMAL;
    public boolean showers    = true;
    public boolean bolides    = true;
    public boolean colorful   = true;
    public boolean sparkles   = true;

    /** Render brightness in percent, clamped to 20-100. */
    public int brightness = 90;

    /**
     * Stored values outside the range are clamped, so 7 reads as FREQ_BUSY and -1 as FREQ_OFF.
     */
    public int frequency() { return clamp(frequency, FREQ_OFF, FREQ_BUSY); }

    /**
     * Turns a percent into a factor from 0.2 to 1.0: 90 gives 0.9, and 150 clamps to 1.0.
     */
    public float brightness() { return clamp(brightness, 20, 100) / 100f; }

    private static int clamp(int v, int lo, int hi) { return Math.max(lo, Math.min(hi, v)); }

    private static Path file() { return FabricLoader.getInstance().getConfigDir().resolve("starfall.json"); }

    public static StarfallConfig get() {
        if (instance == null) instance = load();
        return instance;
    }

    /**
     * A missing or empty file, an unreadable one, or JSON that Gson parses to null falls back to
     * defaults, which are then written back. Keys absent from the JSON keep their declared field
     * defaults, because the no-arg constructor runs.
     */
    private static StarfallConfig load() {
        Path path = file();
        try {
            if (Files.exists(path)) {
                StarfallConfig cfg = GSON.fromJson(Files.readString(path), StarfallConfig.class);
                if (cfg != null) return cfg;
            }
        } catch (Exception e) {
            Starfall.LOGGER.warn("[Starfall] Failed to read config, using defaults", e);
        }
        StarfallConfig cfg = new StarfallConfig();
        cfg.save();
        return cfg;
    }

    public void save() {
        try {
            Files.writeString(file(), GSON.toJson(this));
        } catch (IOException e) {
            Starfall.LOGGER.warn("[Starfall] Failed to write config", e);
        }
    }
}
