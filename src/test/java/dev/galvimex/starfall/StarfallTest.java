/*
 * Checks the mod's start-up in a fresh Game: one listener on each of three Fabric events, and the
 * config at config/starfall.json. That covers the defaults it writes, clamping of hand-edited
 * values, and falling back to defaults when the file is broken or null.
 */
package dev.galvimex.starfall;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StarfallTest {
    /**
     * Keys are unquoted; JsonParser reads them leniently, and the tests compare parsed trees, so
     * key order and spacing don't matter.
     */
    private static final String DEFAULTS =
            "{enabled: true, frequency: 2, showers: true, bolides: true, colorful: true, sparkles: true, brightness: 90}";

    @TempDir
    Path dir;

    @Test
    void startRegistersListenersAndWritesDefaults() throws Exception {
        Game game = new Game(dir);
        for (String event : List.of(
                "net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents END_CLIENT_TICK",
                "net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents AFTER_TRANSLUCENT_TERRAIN",
                "net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback EVENT")) {
            String[] field = event.split(" ");
            // A class-name target makes Game.call read the static field from the game's own loaded
            // copy of the Fabric class.
            assertEquals(1, ((List<?>) game.call(field[0], field[1])).size(), event);
        }
        assertEquals(JsonParser.parseString(DEFAULTS), JsonParser.parseString(Files.readString(dir.resolve("config/starfall.json"))));
    }

    @Test
    void handEditedValuesReadClamped() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/starfall.json"), "{\"frequency\": 7, \"brightness\": 5}");
        Game game = new Game(dir);
        Object config = game.call("dev.galvimex.starfall.StarfallConfig", "get");
        assertEquals(StarfallConfig.FREQ_BUSY, game.call(config, "frequency"));
        // frequency 7 reads as FREQ_BUSY and brightness 5 as 0.2f, so out-of-range values are
        // pulled into range when read.
        assertEquals(0.2f, game.call(config, "brightness"));
    }

    @Test
    void unreadableOrNullFileFallsBackToDefaultsAndIsWrittenAgain() throws Exception {
        Path file = Files.createDirectories(dir.resolve("config")).resolve("starfall.json");
        // A cut-off document and a bare JSON null each get a new Game, which must rewrite the
        // defaults.
        for (String content : List.of("{\"frequency\": ", "null")) {
            Files.writeString(file, content);
            Game game = new Game(dir);
            assertEquals(JsonParser.parseString(DEFAULTS), JsonParser.parseString(Files.readString(file)), content);
            assertEquals(true, game.call(game.call("dev.galvimex.starfall.StarfallConfig", "get"), "enabled"));
        }
    }
}
