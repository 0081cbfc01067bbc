/*
 * Checks when falling-star streaks spawn, clear and get drawn, by typing host lines into a fresh
 * Game. It then reads two outputs: the streak count parsed from /starfall status, and the last
 * frame line with its quads and uploaded bytes. Most tests join a world first, set the clock with
 * time and advance with tick.
 */
package dev.galvimex.starfall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MeteorRendererTest {
    /**
     * The literal newline before $ forces a match to end the output, so find reads only the frame
     * line printed last.
     */
    private static final Pattern FRAME = Pattern.compile("frame: (\\d+) quads, (\\d+) bytes uploaded\n$");
    private static final String NOTHING_DRAWN = "frame: 0 quads, 0 bytes uploaded\n";
    private Game game;

    @BeforeEach
    void start(@TempDir Path dir) throws Exception {
        game = new Game(dir);
    }

    @Test
    void nightSpawnsFollowTheConfiguredFrequency() {
        // Bolides stay off for both counts, so no shatter fragments are counted as spawns.
        game.run("join", "set starfall:bolides false", "set starfall:frequency 1");
        int rare = game.spawnsOver(4000);
        // Joining again starts a new world whose clock goes back, which clears the first count's
        // streaks before the busy count.
        game.run("join", "set starfall:frequency 3");
        int busy = game.spawnsOver(4000);
        // rare > 0 keeps the check from passing as 0 > 0; frequency 3 must give more than three
        // times the spawns of frequency 1.
        assertTrue(rare > 0 && busy > 3 * rare, "rare " + rare + ", busy " + busy);
    }

    @Test
    void nothingSpawnsByDayInHeavyRainOrWithoutASky() {
        game.run("set starfall:frequency 3");
        for (String world : new String[] {"time 6000", "rain 0.95", "join nether"}) {
            game.run("join", world);
            assertEquals(0, game.spawnsOver(1500), world);
        }
    }

    @Test
    void disablingOrFrequencyOffClearsStreaksAndSparkles() {
        game.run("join");
        for (String off : new String[] {"set starfall:enabled false", "set starfall:frequency 0"}) {
            // Ten ticks is short of any bolide's shatter (62% of a 34-tick flight is about 21), so
            // one streak with its sparkles is alive.
            game.run("/starfall bolide", "tick 10");
            assertTrue(game.run("/starfall status").matches("(?s).*streaks: 1, sparkles: [1-9].*"), off);
            assertTrue(game.run(off, "tick", "/starfall status").endsWith("active streaks: 0, sparkles: 0\n"), off);
            // Both switches go back on here, or the second round would start with streaks already
            // off.
            game.run("set starfall:enabled true", "set starfall:frequency 2");
        }
    }

    @Test
    void gameTimeGoingBackwardsClears() {
        game.run("join", "tick 10", "/starfall shower", "join", "time 6000");
        // The shower's 12 are still counted, because the rewind is only acted on at the next tick.
        assertEquals(12, game.streaks());
        game.run("tick");
        assertEquals(0, game.streaks());
    }

    @Test
    void aPausedGameDoesNothing() {
        game.run("join", "time 6000", "/starfall star", "pause", "tick 200");
        assertEquals(1, game.streaks());
        game.run("pause", "tick 200");
        assertEquals(0, game.streaks());
    }

    @Test
    void aNightFrameDrawsTheStreaksAt24BytesAVertex() {
        Matcher frame = FRAME.matcher(game.run("join", "/starfall shower", "tick 5"));
        assertTrue(frame.find());
        int quads = Integer.parseInt(frame.group(1));
        assertTrue(quads > 0);
        // Each quad is 4 vertices of 24 bytes, so 10 quads must upload 960 bytes.
        assertEquals(quads * 4 * 24, Integer.parseInt(frame.group(2)));
    }

    @Test
    void framesDrawNothingWithoutASkyByDayOrWhileDisabled() {
        assertTrue(game.run("join nether", "/starfall shower", "tick 5").endsWith(NOTHING_DRAWN));
        // Game time goes back with the new world, which clears the nether's streaks.
        game.run("join", "tick 2", "/starfall shower");
        assertEquals(NOTHING_DRAWN, game.run("time 6000", "tick"));
        // Paused, the streaks stop ticking but frames go on; disabling from the pause menu must still hide them.
        assertTrue(game.run("time 18000", "pause", "set starfall:enabled false", "tick").endsWith(NOTHING_DRAWN));
        // The 12 shower streaks survive because paused ticks do nothing, so the disable never gets
        // its clearing tick.
        assertEquals(12, game.streaks());
    }

    @Test
    void aFrameLargerThanTheFirstVertexBufferStillDraws() {
        game.run("join", "/starfall shower 40", "/starfall shower 40");
        for (int i = 0; i < 8; i++) game.run("/starfall bolide");
        Matcher frame = FRAME.matcher(game.run("tick 3"));
        assertTrue(frame.find());
        // 65536 bytes at 96 bytes a quad is just over 682 quads; the 48 capped shower streaks and
        // 8 bolides must draw more.
        assertTrue(Integer.parseInt(frame.group(2)) > 64 * 1024, frame.group());
    }
}
