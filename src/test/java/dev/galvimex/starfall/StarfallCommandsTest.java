/*
 * Checks the /starfall subcommands through the host: the status text, the star, bolide and shower
 * spawns with the shower cap, timed test mode, and the error each command gives outside a world.
 * Streak counts come from Game.streaks, and daytime is used where natural spawns would blur a
 * count.
 */
package dev.galvimex.starfall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StarfallCommandsTest {
    private Game game;

    @BeforeEach
    void start(@TempDir Path dir) throws Exception {
        game = new Game(dir);
    }

    @Test
    void statusReportsNightWeatherShowerStreaksAndTestTime() {
        assertEquals("[Starfall] night 100%, weather 100%, shower tonight: no, active streaks: 0, sparkles: 0\n",
                game.run("join", "/starfall status"));
        // Clock 13000 is early night (star brightness 0.13); night 7 is a shower night.
        assertTrue(game.run("time 13000", "rain 0.25", "/starfall status").contains("night 39%, weather 75%, shower tonight: no"));
        assertTrue(game.run("time 162000", "/starfall status").contains("shower tonight: yes"));
        // At 20 ticks a second, tick 20 is one second of test mode's 60.
        assertTrue(game.run("/starfall test", "tick 20", "/starfall status").endsWith(", TEST MODE 59s left\n"));
    }

    @Test
    void starAndBolideSpawnOneStreakEachAndTheBolideShatters() {
        // By day nothing spawns on its own, so every streak is the commands'.
        game.run("join", "time 6000");
        assertEquals("[Starfall] one falling star. (Use /starfall test if it's daytime.)\n", game.run("/starfall star"));
        assertEquals(1, game.streaks());
        assertEquals("[Starfall] bolide inbound. (Use /starfall test if it's daytime.)\n", game.run("/starfall bolide"));
        assertEquals(2, game.streaks());
        // A bolide flies 34 to 51 ticks and shatters at 62% of its flight into 2 or 3 fragments.
        for (int i = 0; i < 7; i++) game.run("/starfall bolide");
        game.run("tick 21");
        // Nothing has shattered yet, since 62% of the shortest 34-tick flight is about 21.1 ticks:
        // 1 star plus 8 bolides.
        assertEquals(9, game.streaks());
        game.run("tick 11");
        int afterShatter = game.streaks();
        // By tick 32 every bolide is past 62% of even 51 ticks (31.6), so 8 shatters add 2 or 3
        // fragments each, 16 to 24.
        assertTrue(afterShatter >= 9 + 16 && afterShatter <= 9 + 24, "streaks after the shatter: " + afterShatter);
        game.run("tick 300");
        assertEquals(0, game.streaks());
    }

    @Test
    void showerSpawnsTwelveOrTheCountUpToTheCap() {
        game.run("join");
        assertEquals("[Starfall] 12 stars from tonight's radiant.\n", game.run("/starfall shower"));
        assertEquals(12, game.streaks());
        game.run("/starfall shower 5");
        assertEquals(17, game.streaks());
        // Counts outside 1 to 40 fail with the bound in the message, and the unchanged 17 shows
        // they add nothing.
        assertEquals("error: Integer must not be less than 1, found 0\n", game.run("/starfall shower 0"));
        assertEquals("error: Integer must not be more than 40, found 41\n", game.run("/starfall shower 41"));
        assertEquals(17, game.streaks());
        game.run("/starfall shower 40");
        // 17 plus 40 would be 57; the shower stops at the cap of 48.
        assertEquals(48, game.streaks());
    }

    @Test
    void testModeShowsStreaksByDayAndInRainAndLetsThemSpawnForSixtySeconds() {
        game.run("join", "time 6000", "rain 1", "set starfall:frequency 3");
        assertEquals("[Starfall] test mode: streaks render at full strength for 60 s.\n", game.run("/starfall test"));
        assertTrue(game.run("/starfall star", "tick").matches("(?s).*frame: [1-9]\\d* quads.*"));
        // The earlier tick plus 1199 makes 1200 ticks, the full 60 s, so test mode lasts through
        // this whole count.
        assertTrue(game.spawnsOver(1199) > 0);
        // 100 ticks later test mode has ended, so a star by day in rain draws no quads.
        assertTrue(game.run("tick 100", "/starfall star", "tick").endsWith("frame: 0 quads, 0 bytes uploaded\n"));
    }

    @Test
    void everyCommandOutsideAWorldFailsWithAnError() throws Exception {
        // The dispatcher and source belong to the game's class loader, so they are reached by
        // reflection rather than cast to this class path's types.
        Object dispatcher = game.call(game.client, "dispatcher");
        Object source = game.call(game.client, "source");
        for (String command : List.of("status", "star", "bolide", "shower", "shower 3", "test")) {
            assertEquals("error: [Starfall] not in a world.\n", game.run("/starfall " + command));
            // Run directly on the dispatcher, each command also returns 0.
            assertEquals(0, game.call(dispatcher, "execute", "starfall " + command, source));
        }
        game.run("join", "leave");
        assertEquals("error: [Starfall] not in a world.\n", game.run("/starfall star"));
    }

    @Test
    void fragmentsOvershootTheCapByAtMostEight() {
        game.run("join", "/starfall shower 40", "/starfall shower 40");
        for (int i = 0; i < 5; i++) game.run("/starfall bolide");
        // The second shower is held to 48, but bolides go past the cap: 48 + 5 = 53.
        assertEquals(53, game.streaks());
        game.run("tick 40");
        // Five shatters could add 10 to 15 fragments, yet the count stops at 56, the cap of 48
        // plus 8.
        assertEquals(56, game.streaks());
    }
}
