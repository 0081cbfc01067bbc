/*
 * Reads the options page the host prints for the mod, sets three options through it, and checks
 * both the echoed values and the saved config file.
 */
package dev.galvimex.starfall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StarfallConfigMenuTest {
    @Test
    void pageListsSevenTranslatedOptionsAndSavesChanges(@TempDir Path dir) throws Exception {
        Game game = new Game(dir);
        String page = game.run("options");
        assertEquals(2, page.lines().filter(line -> line.startsWith("group ")).count());
        assertEquals(7, page.lines().filter(line -> line.startsWith("  starfall:")).count());
        // No text with the starfall. prefix, the form of a raw translation key, may be left on the
        // page.
        assertFalse(page.contains("starfall."), page);
        assertTrue(page.contains("  starfall:brightness | Brightness | 90% | "), page);
        String[] labels = {"Off", "Rare", "Normal", "Busy"};
        for (int i = 0; i < labels.length; i++) {
            // Frequency steps 0 to 3 must echo the labels Off, Rare, Normal and Busy in that
            // order.
            assertEquals("starfall:frequency = " + labels[i] + "\n", game.run("set starfall:frequency " + i));
        }
        assertEquals("starfall:brightness = 50%\n", game.run("set starfall:brightness 50"));
        assertEquals("starfall:sparkles = false\n", game.run("set starfall:sparkles false"));
        // The file sits in config under the temp dir that Game passes as the gameDir property.
        String saved = Files.readString(dir.resolve("config/starfall.json"));
        assertTrue(saved.contains("\"brightness\": 50") && saved.contains("\"sparkles\": false"), saved);
    }
}
