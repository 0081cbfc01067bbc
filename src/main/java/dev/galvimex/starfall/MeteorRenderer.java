/*
 * Simulates and draws shooting stars across the client's overworld sky. onClientTick runs once per
 * new game tick: it drops expired streaks, breaks bolides into fragments, sheds sparkles, and
 * sometimes spawns new streaks when the sky is dark and dry enough. The command methods add
 * streaks or open a test window directly. onRenderStage turns the shared active and sparkle lists
 * into one quad mesh per frame, interpolated by partial tick, and submit uploads that mesh to a
 * reused GPU buffer and draws it in a single pass. spawn stamps each streak with lastGameTime, so
 * every caller brings that clock up to date before spawning.
 */
package dev.galvimex.starfall;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3fc;
import org.joml.Vector4f;

/**
 * Draws the falling stars. Everything renders in one additive pass onto the
 * main render target: a bright head flare, a fading ribbon trail and sparkles,
 * all textured from bands of sky.png.
 */
public final class MeteorRenderer {
    /**
     * Single shared instance; the private constructor means all streak state lives here.
     */
    public static final MeteorRenderer INSTANCE = new MeteorRenderer();

    /**
     * Bound as Sampler0 in submit; each visual element samples its own U band, with V running 0..1
     * across each quad.
     */
    private static final Identifier SKY_TEX = Identifier.parse("starfall:textures/sky.png");
    // U bands of sky.png: beam, flare, sparkle.
    private static final float BEAM_U0 = 0.010f, BEAM_U1 = 0.323f;
    private static final float FLARE_U0 = 0.344f, FLARE_U1 = 0.656f;
    private static final float SPARK_U0 = 0.677f, SPARK_U1 = 0.990f;

    /**
     * Checked before random spawns and volley streaks; bolide fragments may push the list up to
     * MAX_ACTIVE + 8.
     */
    private static final int MAX_ACTIVE = 48;
    /**
     * Shedding stops once this many sparkles exist; existing sparkles still live out their full
     * life.
     */
    private static final int MAX_SPARKLES = 240;
    /**
     * Initial size, in bytes, of the scratch memory each frame's vertices are built into.
     */
    private static final int SCRATCH_BYTES = 512 * 1024;

    /** Local pipeline: additive blend, no culling, depth tested but not written. */
    private static final class Pipeline {
        /**
         * Quads in POSITION_TEX_COLOR with additive blending, so overlapping trails brighten
         * instead of covering each other and black texels add nothing; with depth writes off, the
         * streaks leave the depth buffer as they found it.
         */
        static final RenderPipeline METEOR = RenderPipeline.builder()
            .withLocation(Identifier.fromNamespaceAndPath("starfall", "pipeline/meteor"))
            .withVertexShader("core/position_tex_color")
            .withFragmentShader("core/position_tex_color")
            .withBindGroupLayout(BindGroupLayouts.GLOBALS)
            .withBindGroupLayout(BindGroupLayouts.MATRICES_PROJECTION)
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withColorTargetState(new ColorTargetState(BlendFunction.ADDITIVE))
            .withCull(false)
            .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            // Depth compare GREATER_THAN_OR_EQUAL, no depth writes.
            .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
            .build();
    }

    /**
     * Meteor colours (r, g, b) with a selection weight as the fourth value:
     * mostly pale iron and gold, a little teal/violet/rose, green only rarely.
     */
    private static final float[][] PALETTES = {
        {0.88f, 0.94f, 1.00f, 45f}, // pale iron
        {1.00f, 0.86f, 0.58f, 20f}, // gold
        {0.55f, 0.95f, 0.93f, 10f}, // cyan
        {0.74f, 0.62f, 1.00f, 10f}, // violet
        {0.55f, 1.00f, 0.70f, 8f},  // green
        {1.00f, 0.62f, 0.74f, 7f},  // rose
    };

    /** One streak: a great-circle arc on the sky sphere, stored as unit directions. */
    private static final class Meteor {
        Vec3 start;      // entry point direction on the unit sphere
        Vec3 tangent;    // unit tangent at start (direction of motion)
        float arc;       // angular length traveled (radians)
        /**
         * Game tick of entry; for fragments it is the parent's detonation tick, which can lie a
         * few ticks after the tick they were created on.
         */
        long spawnTick;
        int duration;    // ticks from entry to burnout
        float width;     // streak width factor
        float brightness;
        float trailFade; // decay time of the trail glow, in ticks
        float r, g, b;   // colour (0..1)
        boolean bolide;
        /**
         * Set once shatter has run, and preset on fragments so they never shatter themselves.
         */
        boolean fragmentsSpawned;
        /**
         * Ticks after duration during which a bolide's afterglow is drawn; for every streak it
         * also lengthens the lifetime check in onClientTick.
         */
        int glowTicks;
    }

    /**
     * A short-lived glint shed near a streak's head; born and life are in game ticks, and phase
     * offsets its twinkle.
     */
    private static final class Sparkle {
        Vec3 dir;
        long born;
        int life;
        float size;
        float r, g, b;
        float phase;
    }

    private final List<Meteor> active = new ArrayList<>();
    private final List<Sparkle> sparkles = new ArrayList<>();
    /**
     * Last game time simulated or passed to a command; MIN_VALUE until then, so the first tick
     * always runs.
     */
    private long lastGameTime = Long.MIN_VALUE;
    /**
     * Game time before which test mode ignores darkness and weather for spawning and raises render
     * brightness; MIN_VALUE means off.
     */
    private long testUntil = Long.MIN_VALUE;
    /**
     * Reused vertex buffer and its capacity in bytes; submit replaces it only when it is missing,
     * closed or too small.
     */
    private GpuBuffer vertexBuffer;
    private long vertexBufferSize;

    private MeteorRenderer() {
    }

    // ---- Commands ----

    public void commandSpawn(ClientLevel level, boolean bolide) {
        // spawn uses lastGameTime as spawnTick, so raise it to the current time first; Math.max
        // keeps it from moving backwards.
        lastGameTime = Math.max(lastGameTime, level.getGameTime());
        active.add(spawn(level.getRandom(), nightId(level), false, bolide));
    }

    /**
     * A volley: all streaks share one palette and fall from a shared radiant.
     */
    public void commandVolley(ClientLevel level, int count) {
        lastGameTime = Math.max(lastGameTime, level.getGameTime());
        // Stops once MAX_ACTIVE streaks exist, so fewer than count may be added; a count of zero
        // or less adds nothing.
        for (int i = 0; i < count && active.size() < MAX_ACTIVE; i++) {
            // fromRadiant is true, so the radiant and palette come from a generator seeded by the
            // night id: every volley on the same night shares both, and streaks differ only in
            // scatter.
            active.add(spawn(level.getRandom(), nightId(level), true, false));
        }
    }

    public void commandTest(ClientLevel level) {
        // Calling again restarts the minute from the current time; 20 ticks a second gives 1200
        // ticks.
        testUntil = level.getGameTime() + 20L * 60L; // one minute of constant meteorfall
    }

    public String describe(ClientLevel level) {
        // Uses the camera's current star brightness, so night reads 0% when the camera isn't
        // ready; e.g. star brightness 0.09 gives (0.07 / 0.28) = 25%.
        float night = nightFactor(starBrightness(1f));
        float weather = 1f - level.getRainLevel(1f);
        boolean shower = StarfallConfig.get().showers && isShowerNight(nightId(level));
        // Remaining test ticks, shown below as whole seconds by dividing by 20.
        long testLeft = level.getGameTime() < testUntil ? testUntil - level.getGameTime() : 0L;
        return String.format(
            "night %.0f%%, weather %.0f%%, shower tonight: %s, active streaks: %d, sparkles: %d%s",
            night * 100f, weather * 100f, shower ? "yes" : "no", active.size(), sparkles.size(),
            testLeft > 0 ? String.format(", TEST MODE %ds left", testLeft / 20) : "");
    }

    private static long nightId(ClientLevel level) {
        // Shifting the clock by 18000 before dividing by the day length keeps one evening and the
        // next morning under one id: clock 13000 gives 31000 / 24000 = 1, and clock 23000 gives
        // 41000 / 24000 = 1.
        return (level.getOverworldClockTime() + 18000L) / 24000L;
    }

    /** Deterministic per in-world night. */
    private static boolean isShowerNight(long nightId) {
        // The product scatters consecutive ids before being folded to an int; only hashes
        // divisible by 5 qualify, negative ones included, since Java's -10 % 5 is 0.
        return Long.hashCode(nightId * 2654435769L) % 5 == 0;
    }

    private static float starBrightness(float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        // With no level or an uninitialised camera this yields 0, which nightFactor turns into 0
        // and so blocks spawning outside test mode.
        if (mc.level == null || !mc.gameRenderer.mainCamera().isInitialized()) return 0f;
        return mc.gameRenderer.mainCamera().attributeProbe().getValue(EnvironmentAttributes.STAR_BRIGHTNESS, partialTick);
    }

    /** Overworld-type skybox. */
    private static boolean normalSky(ClientLevel level) {
        // Spawning stops in dimensions whose skybox is not the overworld one.
        return level.dimensionType().skybox() == DimensionType.Skybox.OVERWORLD;
    }

    // ---- Simulation ----

    public void onClientTick() {
        StarfallConfig cfg = StarfallConfig.get();
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Paused or no world: state is left as it is, so streaks resume where they stopped.
        if (level == null || mc.isPaused()) {
            return;
        }
        // Disabled: everything is dropped, so nothing is left to render or resume later.
        if (!cfg.enabled || cfg.frequency() == StarfallConfig.FREQ_OFF) {
            active.clear();
            sparkles.clear();
            return;
        }

        long now = level.getGameTime();
        if (now < lastGameTime) { // new world / time reset
            active.clear();
            sparkles.clear();
        }
        // Together with the update below, this lets the simulation run at most once per game tick,
        // however often the client ticks.
        if (now == lastGameTime) {
            return; // frozen server time - nothing simulates
        }
        lastGameTime = now;

        RandomSource rng = level.getRandom();

        // Advance active meteors, shed sparkles, detonate bolides.
        Iterator<Meteor> it = active.iterator();
        // Fragments are gathered apart and appended after the loop, because adding to active while
        // its iterator walks it would throw ConcurrentModificationException.
        List<Meteor> fragments = null;
        while (it.hasNext()) {
            Meteor m = it.next();
            long age = now - m.spawnTick;
            // A streak stays until its head burns out, its afterglow ends and the trail has
            // decayed for 4.2 fade times (exp(-4.2) ≈ 0.015) plus 2 ticks; duration 20, glowTicks
            // 6 and trailFade 10 remove it once age passes 70.
            if (age > m.duration + m.glowTicks + (int) (m.trailFade * 4.2f) + 2) {
                it.remove();
                continue;
            }
            // Head progress: 0 at entry, 1 at burnout, above 1 while only trail and glow remain.
            double p = age / (double) m.duration;
            // fragmentsSpawned makes this one-shot; shatter picks its own point between 62% and
            // 72% of the arc, so fragments may start slightly after this tick.
            if (m.bolide && !m.fragmentsSpawned && p >= 0.62d) {
                m.fragmentsSpawned = true;
                fragments = shatter(m, rng, fragments);
            }
            // Plain streaks range in brightness from 0.35 to 1.0, so only some of them shed;
            // bolides (1.0) and fragments (0.75) always pass.
            if (cfg.sparkles && p <= 1.0d && m.brightness > 0.55f) {
                // Sparkle rate in continuous expectation, bolides shed richly.
                double chance = m.bolide ? 2.2d : 0.45d;
                // Splits the expected count into a whole part plus one more with the leftover
                // probability: 2.2 gives 2 sparkles and a third 20% of the time, while 0.45 gives
                // one sparkle 45% of the time.
                int n = (int) chance + (rng.nextDouble() < (chance - (int) chance) ? 1 : 0);
                for (int i = 0; i < n && sparkles.size() < MAX_SPARKLES; i++) {
                    sparkles.add(shed(m, now, rng, p));
                }
            }
        }
        if (fragments != null) {
            for (Meteor f : fragments) {
                // Eight slots of headroom let fragments join after MAX_ACTIVE is reached; past
                // that they are dropped.
                if (active.size() < MAX_ACTIVE + 8) active.add(f);
            }
        }
        // Sparkles expire on their own age, independent of the streak that shed them.
        sparkles.removeIf(s -> now - s.born > s.life);

        if (!normalSky(level)) {
            return; // existing streaks keep fading above, but no new spawns where there is no sky
        }

        // Spawning reads the camera's attribute values at the tick boundary, while rendering reads
        // the sky render state.
        float night = nightFactor(starBrightness(1f));
        float weather = 1f - level.getRainLevel(1f);
        boolean testing = now < testUntil;
        // Outside test mode there are no spawns when night ≤ 0.05 (star brightness below about
        // 0.034) or rain level ≥ 0.9.
        if (!testing && (night <= 0.05f || weather <= 0.10f)) {
            return;
        }
        if (active.size() >= MAX_ACTIVE) {
            return;
        }

        // Spawn chance per tick by configured frequency.
        double chance = switch (cfg.frequency()) {
            // At 20 ticks a second: rare averages one streak every 45 s, the default one every 19
            // s, busy one every 6.5 s.
            case StarfallConfig.FREQ_RARE -> 1d / 900d;
            case StarfallConfig.FREQ_BUSY -> 1d / 130d;
            default -> 1d / 380d;
        };
        long nightId = nightId(level);
        boolean shower = cfg.showers && isShowerNight(nightId);
        if (shower) {
            // E.g. the default 1/380 becomes 5/380, one streak about every 76 ticks.
            chance *= 5d; // shower nights are five times as busy
        }
        // On shower nights fromRadiant is true, so every random streak that night shares the
        // night's radiant and palette.
        if (rng.nextDouble() < chance) {
            active.add(spawn(rng, nightId, shower, false));
        }
        // Rolled independently of the streak above, so both can be added on the same tick.
        if (cfg.bolides && rng.nextDouble() < 6.25e-5d) { // ~one bolide per 16000 ticks
            active.add(spawn(rng, nightId, false, true));
        }
    }

    private Meteor spawn(RandomSource rng, long nightId, boolean fromRadiant, boolean bolide) {
        StarfallConfig cfg = StarfallConfig.get();
        Meteor m = new Meteor();

        // Entry direction: shared-radiant streaks (volleys, shower nights) aim near one point, rest anywhere in the sky.
        int forcedPalette = -1;
        Vec3 dir;
        if (fromRadiant) {
            // Seeded from nightId alone, so the radiant and palette repeat for every radiant
            // streak that night; rng then supplies each streak's own scatter.
            RandomSource radiantRng = RandomSource.create(nightId * 341873128712L);
            Vec3 radiant = randomSkyDir(radiantRng, 0.35d);
            forcedPalette = pickPalette(radiantRng);
            // Gaussian offset of 0.45 per axis around the radiant, lifted back above the horizon
            // by randomNear when needed.
            dir = randomNear(rng, radiant, 0.45d);
        } else {
            dir = randomSkyDir(rng, 0.15d);
        }
        m.start = dir;

        // Tangent: a mostly downward random direction, projected onto the sphere at the entry point.
        Vec3 helper = new Vec3(rng.nextGaussian(), -1.5d - rng.nextDouble(), rng.nextGaussian()).normalize();
        // (dir × helper) × dir equals helper minus its part along the unit dir, a tangent at the
        // entry point that leans downward; being unit and perpendicular to dir keeps greatCircle
        // on the unit sphere.
        m.tangent = dir.cross(helper).cross(dir).normalize();

        if (bolide) {
            // Bolides: arcs of 0.8–1.4 rad over 34–51 ticks, wider and at full brightness, with an
            // afterglow of 70–129 ticks.
            m.arc = 0.80f + rng.nextFloat() * 0.60f;
            m.duration = 34 + rng.nextInt(18);
            m.width = 2.6f + rng.nextFloat() * 1.2f;
            m.brightness = 1.0f;
            m.trailFade = 16f + rng.nextFloat() * 8f;
            m.bolide = true;
            m.glowTicks = 70 + rng.nextInt(60);
            // Bolides are gold, or green half the time when colours are enabled.
            if (cfg.colorful && rng.nextBoolean()) {
                m.r = 0.62f; m.g = 1.0f; m.b = 0.68f;
            } else {
                m.r = 1.0f; m.g = 0.84f; m.b = 0.56f;
            }
        } else {
            // Plain streaks: arcs of 0.35–0.9 rad over 11–24 ticks, so heads move about 0.015–0.08
            // rad per tick.
            m.arc = 0.35f + rng.nextFloat() * 0.55f;
            m.duration = 11 + rng.nextInt(14);
            m.width = 0.7f + rng.nextFloat() * 0.7f;
            m.brightness = 0.35f + rng.nextFloat() * 0.65f;
            m.trailFade = 7f + rng.nextFloat() * 5f;
            m.bolide = false;
            // Only lengthens the lifetime check in onClientTick; drawTrail draws afterglow for
            // bolides alone.
            m.glowTicks = 6;
            // With colours off, palette 0 is forced; otherwise a radiant's palette wins over a
            // fresh weighted pick.
            int palette = !cfg.colorful ? 0 : (forcedPalette >= 0 ? forcedPalette : pickPalette(rng));
            float[] c = PALETTES[palette];
            // Multiplies each channel by 0.94–1.0 so streaks of one palette differ slightly in
            // intensity.
            float jitter = 0.94f + rng.nextFloat() * 0.06f;
            m.r = Math.min(1f, c[0] * jitter);
            m.g = Math.min(1f, c[1] * jitter);
            m.b = Math.min(1f, c[2] * jitter);
        }
        m.spawnTick = lastGameTime;
        return m;
    }

    /**
     * Weighted roulette: the weights sum to 100, so a roll of 50 subtracts 45 (pale iron) leaving
     * 5, then 20 (gold) leaving -15, and gold is chosen.
     */
    private static int pickPalette(RandomSource rng) {
        float total = 0f;
        for (float[] p : PALETTES) total += p[3];
        float roll = rng.nextFloat() * total;
        for (int i = 0; i < PALETTES.length; i++) {
            roll -= PALETTES[i][3];
            if (roll <= 0f) return i;
        }
        return 0;
    }

    /** Bolide detonation: a few child streaks off the parent's head, in hot colours, fading fast. */
    private static List<Meteor> shatter(Meteor parent, RandomSource rng, List<Meteor> out) {
        // The list is created only on a detonation; the caller passes back what it got for any
        // further bolides in the same tick.
        if (out == null) out = new ArrayList<>();
        // Detonation point between 62% and 72% of the arc, independent of the exact tick that
        // triggered it.
        double p = 0.62d + rng.nextDouble() * 0.10d;
        Vec3 head = greatCircle(parent.start, parent.tangent, parent.arc * p).normalize();
        // Two or three shards.
        int shards = 2 + rng.nextInt(2);
        for (int i = 0; i < shards; i++) {
            Meteor f = new Meteor();
            f.start = head;
            // Mostly the parent's travel direction, with random lateral scatter.
            Vec3 kick = new Vec3(rng.nextGaussian(), rng.nextGaussian() * 0.6d - 0.6d, rng.nextGaussian());
            // Leans on the parent's tangent, weighted 3 against the random kick; for unit head, (v
            // × head) × head equals head(head·v) − v, so the flip by -1 leaves v's component
            // tangent to the sphere.
            f.tangent = parent.tangent.scale(3d).add(kick).cross(head).cross(head).normalize().scale(-1d);
            // Short arcs of 0.12–0.28 rad over 8–15 ticks.
            f.arc = 0.12f + rng.nextFloat() * 0.16f;
            f.duration = 8 + rng.nextInt(8);
            f.width = parent.width * (0.3f + rng.nextFloat() * 0.15f);
            f.brightness = 0.75f;
            f.trailFade = 6f + rng.nextFloat() * 3f;
            f.r = Math.min(1f, parent.r * 1.05f);
            f.g = Math.min(1f, parent.g * 0.95f);
            f.b = Math.min(1f, parent.b * 0.90f);
            f.bolide = false;
            f.fragmentsSpawned = true;
            f.glowTicks = 10;
            // Truncated detonation tick: a parent duration of 40 and p of 0.65 start the shard 26
            // ticks after the parent; until then drawTrail skips it.
            f.spawnTick = parent.spawnTick + (long) (parent.duration * p);
            out.add(f);
        }
        return out;
    }

    private static Sparkle shed(Meteor m, long now, RandomSource rng, double p) {
        Sparkle s = new Sparkle();
        // Up to 2% of progress behind the head; max(0) clamps early or not-yet-started streaks to
        // the entry point.
        double a = m.arc * Math.max(0d, p - 0.02d * rng.nextDouble());
        // A Gaussian offset of 0.012 per axis scatters sparkles just off the streak's line.
        s.dir = greatCircle(m.start, m.tangent, a).add(
            rng.nextGaussian() * 0.012, rng.nextGaussian() * 0.012, rng.nextGaussian() * 0.012).normalize();
        s.born = now;
        // Lives 16–37 ticks and is 0.3–0.6 of the streak's width.
        s.life = 16 + rng.nextInt(22);
        s.size = m.width * (0.3f + rng.nextFloat() * 0.3f);
        // About 10% brighter than the streak, with each channel capped at 1.
        s.r = Math.min(1f, m.r * 1.1f);
        s.g = Math.min(1f, m.g * 1.1f);
        s.b = Math.min(1f, m.b * 1.1f);
        s.phase = rng.nextFloat() * (float) (Math.PI * 2d);
        return s;
    }

    /** Uniform random direction, optionally constrained to at least minAltitude (0..1, up = +Y). */
    private static Vec3 randomSkyDir(RandomSource rng, double minAltitude) {
        while (true) {
            // Gaussian components, once normalised, give a uniformly distributed direction;
            // near-zero vectors are redrawn so normalising stays well defined.
            Vec3 v = new Vec3(rng.nextGaussian(), rng.nextGaussian(), rng.nextGaussian());
            if (v.lengthSqr() < 1e-4d) continue;
            v = v.normalize();
            if (v.y < 0d) v = new Vec3(v.x, -v.y, v.z); // mirror instead of reject: uniform enough for falling stars
            // On the hemisphere y is uniform in 0..1, so with minAltitude 0.35 about 65% of
            // samples pass; minAltitude must be at most 1 or the loop never ends.
            if (v.y >= minAltitude) return v;
        }
    }

    private static Vec3 randomNear(RandomSource rng, Vec3 centre, double spread) {
        Vec3 v = centre.add(rng.nextGaussian() * spread, rng.nextGaussian() * spread, rng.nextGaussian() * spread).normalize();
        // Directions below y 0.08 get y set to 0.08–0.18 and are renormalised; x and z are kept,
        // so the final y comes out somewhat lower.
        if (v.y < 0.08d) v = new Vec3(v.x, 0.08d + rng.nextDouble() * 0.10d, v.z).normalize();
        return v;
    }

    // ---- Rendering ----

    public void onRenderStage(LevelRenderContext context) {
        StarfallConfig cfg = StarfallConfig.get();
        // Leaves before touching the GPU when disabled or when there is nothing to draw.
        if (!cfg.enabled || (active.isEmpty() && sparkles.isEmpty())) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return;

        SkyRenderState sky = context.levelState().skyRenderState;
        if (sky.skybox != DimensionType.Skybox.OVERWORLD) {
            return; // no overworld sky here - nothing to fall against
        }

        float partial = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        float night = nightFactor(sky.starBrightness);
        float weather = sky.rainBrightness;
        // Scales every glow; e.g. night 0.5, rain brightness 0.8 and configured brightness 1 give
        // 0.4.
        float master = night * weather * cfg.brightness();
        if (level.getGameTime() < testUntil) {
            // Test mode raises the floor to 85% of configured brightness, even in daylight.
            master = Math.max(master, 0.85f * cfg.brightness());
        }
        if (master <= 0.02f) {
            return;
        }

        // Render distance in chunks times 16 blocks, at least 96, then 16 further out; a distance
        // of 12 gives far 192, dist 208 and scale about 1.89.
        float far = Math.max(96f, mc.options.renderDistance().get() * 16f);
        float dist = far + 16f;
        float scale = dist / 110f; // widths are tuned for a sky distance of 110

        // Fractional game time; every age below is measured in ticks against it.
        double time = level.getGameTime() + partial;
        // Camera axes for billboards that face the viewer.
        Vector3fc camUp = mc.gameRenderer.mainCamera().upVector();
        Vector3fc camLeft = mc.gameRenderer.mainCamera().leftVector();

        // Scratch memory is released when this block ends, after the mesh built from it has been
        // submitted and closed.
        try (ByteBufferBuilder scratch = new ByteBufferBuilder(SCRATCH_BYTES)) {
            BufferBuilder bb = new BufferBuilder(scratch, PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);

            // Trails first, then sparkles; with additive blending and no depth writes the order
            // does not change the result.
            for (Meteor m : active) {
                drawTrail(bb, m, time, dist, scale, master, camUp, camLeft);
            }
            for (Sparkle s : sparkles) {
                double ageT = (time - s.born) / s.life;
                // Skips sparkles born after this frame's time and those at or past their end of
                // life.
                if (ageT <= 0d || ageT >= 1d) continue;
                float env = (float) Math.sin(ageT * Math.PI); // bloom in, burn out
                // Twinkles between 0.1 and 1.0, offset by each sparkle's phase.
                float twinkle = 0.55f + 0.45f * (float) Math.sin(time * 1.9d + s.phase);
                float glow = master * env * twinkle * 0.85f;
                if (glow <= 0.02f) continue;
                emitQuad(bb, s.dir.scale(dist), camUp, camLeft, s.size * scale,
                    (int) (s.r * 255f * glow), (int) (s.g * 255f * glow), (int) (s.b * 255f * glow),
                    SPARK_U0, SPARK_U1);
            }

            // build returns null when no vertices were added, e.g. when every streak is too faint.
            MeshData mesh = bb.build();
            if (mesh != null) {
                try (mesh) {
                    submit(mesh);
                }
            }
        }
    }

    /** Uploads the packed vertices and issues one draw for everything (manual pass on the main target). */
    private void submit(MeshData mesh) {
        // Nothing is drawn when the mesh holds no indices.
        int indexCount = mesh.drawState().indexCount();
        if (indexCount <= 0) return;

        GpuDevice device = RenderSystem.getDevice();
        CommandEncoder encoder = device.createCommandEncoder();
        ByteBuffer data = mesh.vertexBuffer();
        int needed = data.remaining();
        // Reallocates only when the buffer is missing, closed or too small; capacity starts at 64
        // KiB and never shrinks, so most frames reuse it.
        if (vertexBuffer == null || vertexBuffer.isClosed() || vertexBufferSize < needed) {
            if (vertexBuffer != null && !vertexBuffer.isClosed()) {
                vertexBuffer.close();
            }
            vertexBufferSize = Math.max(needed, 64 * 1024);
            vertexBuffer = device.createBuffer(() -> "Starfall meteor vertices", 40, vertexBufferSize); // vertex + copy-dst usage
        }
        // Uploads only the used bytes to the start of the buffer; the draw below reads the same
        // slice.
        encoder.writeToBuffer(vertexBuffer.slice(0, needed), data);

        // Shared sequential index buffer that turns each group of four vertices into two
        // triangles, sized here for indexCount.
        RenderSystem.AutoStorageIndexBuffer quadIndices = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
        GpuBuffer indexBuffer = quadIndices.getBuffer(indexCount);

        AbstractTexture texture = Minecraft.getInstance().getTextureManager().getTexture(SKY_TEX);
        RenderTarget target = Minecraft.getInstance().gameRenderer.mainRenderTarget();
        GpuTextureView color = target.getColorTextureView();
        GpuTextureView depth = target.getDepthTextureView();
        // Current model-view matrix with a white colour modulator, so vertex colours pass through
        // unchanged.
        GpuBufferSlice dynamicTransforms = RenderSystem.getDynamicUniforms().writeTransform(
            new Matrix4f(RenderSystem.getModelViewMatrixCopy()), new Vector4f(1f, 1f, 1f, 1f));

        // Draws onto the main target's colour and depth with no clear of either, so the streaks
        // land on the sky and terrain already drawn.
        try (RenderPass pass = encoder.createRenderPass(() -> "Starfall meteors", color, Optional.empty(), depth, OptionalDouble.empty())) {
            pass.setPipeline(Pipeline.METEOR);
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("DynamicTransforms", dynamicTransforms);
            pass.bindTexture("Sampler0", texture.getTextureView(), texture.getSampler());
            pass.setVertexBuffer(0, vertexBuffer.slice(0, needed));
            pass.setIndexBuffer(indexBuffer, quadIndices.type());
            // One instance, from index 0 with no vertex offset.
            pass.drawIndexed(indexCount, 1, 0, 0, 0);
        }
    }

    /** One streak: a ribbon trail along the arc with a flare head, plus an afterglow for bolides. */
    private void drawTrail(BufferBuilder bb, Meteor m, double time, float dist, float scale,
                            float master, Vector3fc camUp, Vector3fc camLeft) {
        // Fractional ticks since entry; fragments whose start lies ahead of this frame are
        // skipped.
        double age = time - m.spawnTick;
        if (age <= 0d) return; // not started yet at this frame's time
        double p = age / m.duration;
        // Brightness ramps up over the first 3 ticks.
        float fadeIn = (float) Math.min(1d, age / 3d);

        // The head stops at the full arc once p passes 1; after that the span below stays fixed
        // and the trail fades only through glow.
        double aHead = m.arc * Math.min(1d, p);
        // The visible tail covers at most trailFade * 3.9 ticks of travel behind the head.
        double arcPerTick = m.arc / (double) m.duration;
        // The tail lags by the arc covered in 3.9 fade times: arc 0.6 over 20 ticks with trailFade
        // 10 gives 0.03 × 39 = 1.17 rad, more than the arc, so the tail clamps to 0.
        double aTail = Math.max(0d, aHead - arcPerTick * m.trailFade * 3.9d);
        // A zero-length span would give no usable side vectors; returning also skips the flare and
        // afterglow.
        if (aHead - aTail < 1e-4d) return;

        // More segments for the longer bolide arcs.
        int segs = m.bolide ? 24 : 14;
        Vec3[] pts = new Vec3[segs + 1];
        float[] glow = new float[segs + 1];
        for (int i = 0; i <= segs; i++) {
            double a = aTail + (aHead - aTail) * i / segs;
            pts[i] = greatCircle(m.start, m.tangent, a).scale(dist);
            // Ticks since the head passed this point.
            double sincePass = age - m.duration * (a / m.arc);
            // Each point fades exponentially from when the head passed it: one fade time later its
            // glow is e^-1 ≈ 0.37 of full; max(0) gives points at the head full glow.
            glow[i] = (float) Math.exp(-Math.max(0d, sincePass) / m.trailFade) * master * m.brightness * fadeIn;
        }

        // Ribbon edges: perpendicular to both the direction of travel and the view direction.
        Vec3[] side = new Vec3[segs + 1];
        for (int i = 0; i <= segs; i++) {
            // Central difference of the neighbouring points, one-sided at either end.
            Vec3 along = pts[Math.min(segs, i + 1)].subtract(pts[Math.max(0, i - 1)]);
            Vec3 view = pts[i];
            // The point itself serves as the view direction, so the cross product lies across the
            // trail and faces the viewer.
            Vec3 s = along.cross(view);
            double len = s.length();
            if (len < 1e-4d) {
                // Degenerate case: reuse the previous edge or, at the first point, an unscaled
                // unit up vector.
                side[i] = i > 0 ? side[i - 1] : new Vec3(0d, 1d, 0d);
            } else {
                float w = m.width * scale * (0.30f + 0.70f * i / segs); // grows from a needle to full girth
                // Half-width on each side, so the ribbon is w across in total.
                side[i] = s.scale(w * 0.5d / len);
            }
        }

        for (int i = 0; i < segs; i++) {
            int r0 = (int) (m.r * 255f * glow[i]), g0 = (int) (m.g * 255f * glow[i]), b0 = (int) (m.b * 255f * glow[i]);
            int r1 = (int) (m.r * 255f * glow[i + 1]), g1 = (int) (m.g * 255f * glow[i + 1]), b1 = (int) (m.b * 255f * glow[i + 1]);
            // Skips segments with both ends nearly black, which would add nothing under additive
            // blending.
            if (glow[i] <= 0.008f && glow[i + 1] <= 0.008f) continue;
            // Corners go +side and -side at i, then -side and +side at i+1; U spans the beam band
            // and V runs from 0 at the tail to 1 at the head.
            vtx(bb, pts[i].add(side[i]), BEAM_U0, i / (float) segs, r0, g0, b0);
            vtx(bb, pts[i].subtract(side[i]), BEAM_U1, i / (float) segs, r0, g0, b0);
            vtx(bb, pts[i + 1].subtract(side[i + 1]), BEAM_U1, (i + 1) / (float) segs, r1, g1, b1);
            vtx(bb, pts[i + 1].add(side[i + 1]), BEAM_U0, (i + 1) / (float) segs, r1, g1, b1);
        }

        // Head: a camera-facing flare at the front of the streak.
        if (p <= 1d) {
            // Pulses ±15%, using spawnTick as phase so heads pulse out of step.
            float pulse = 1f + 0.15f * (float) Math.sin(time * 1.3d + m.spawnTick);
            // Half-size of the flare: 3.2 widths for bolides, 1.7 for others; the quad spans twice
            // this.
            float fs = (m.bolide ? m.width * 3.2f : m.width * 1.7f) * pulse * scale;
            float hg = master * m.brightness * fadeIn;
            if (hg > 0.02f) {
                emitQuad(bb, pts[segs], camUp, camLeft, fs,
                    (int) (m.r * 255f * hg), (int) (m.g * 255f * hg), (int) (m.b * 255f * hg), FLARE_U0, FLARE_U1);
            }
        } else if (m.bolide && age <= m.duration + m.glowTicks) {
            // Afterglow at the burn-out point: grows while it fades.
            float gp = (float) ((age - m.duration) / m.glowTicks);
            // Quadratic fade: at gp 0.5 the glow is 0.25 × 0.9 = 0.225 of master.
            float gGlow = master * (1f - gp) * (1f - gp) * 0.9f;
            if (gGlow > 0.02f) {
                // The burnout point at the end of the full arc.
                Vec3 head = greatCircle(m.start, m.tangent, m.arc).scale(dist);
                // Grows from 3 to 7 widths over the afterglow.
                float fs = m.width * (3.0f + gp * 4.0f) * scale;
                emitQuad(bb, head, camUp, camLeft, fs,
                    (int) (m.r * 255f * gGlow), (int) (m.g * 255f * gGlow), (int) (m.b * 255f * gGlow), FLARE_U0, FLARE_U1);
            }
        }
    }

    private static Vec3 greatCircle(Vec3 start, Vec3 tangent, double a) {
        double c = Math.cos(a), s = Math.sin(a);
        // Rotates start toward tangent by angle a within their plane; for unit, perpendicular
        // inputs the result is unit, with a = 0 giving start and π/2 giving tangent.
        return new Vec3(start.x * c + tangent.x * s, start.y * c + tangent.y * s, start.z * c + tangent.z * s);
    }

    /** Camera-facing quad around centre; V spans 0..1, U spans the given band. */
    private static void emitQuad(BufferBuilder bb, Vec3 centre, Vector3fc up, Vector3fc left,
                                  float size, int r, int g, int b, float u0, float u1) {
        // Because up and left are scaled by size, size is the half-extent: corners sit at centre ±
        // left ± up.
        float ux = up.x() * size, uy = up.y() * size, uz = up.z() * size;
        float lx = left.x() * size, ly = left.y() * size, lz = left.z() * size;
        // The corners run around the square so the four vertices form one quad, with +left and +up
        // at u0 and V 0.
        vtx(bb, new Vec3(centre.x + lx + ux, centre.y + ly + uy, centre.z + lz + uz), u0, 0f, r, g, b);
        vtx(bb, new Vec3(centre.x - lx + ux, centre.y - ly + uy, centre.z - lz + uz), u1, 0f, r, g, b);
        vtx(bb, new Vec3(centre.x - lx - ux, centre.y - ly - uy, centre.z - lz - uz), u1, 1f, r, g, b);
        vtx(bb, new Vec3(centre.x + lx - ux, centre.y + ly - uy, centre.z + lz - uz), u0, 1f, r, g, b);
    }

    private static void vtx(BufferBuilder bb, Vec3 v, float u, float tv, int r, int g, int b) {
        // Channels are capped at 255, since colour times glow can exceed it when master is above
        // 1; alpha stays 255 and intensity rides in RGB.
        bb.addVertex((float) v.x, (float) v.y, (float) v.z).setUv(u, tv)
            .setColor(Math.min(255, r), Math.min(255, g), Math.min(255, b), 255);
    }

    /** 0 at star brightness 0.02 or below, rising linearly to 1 at 0.30. */
    private static float nightFactor(float star) {
        // E.g. star brightness 0.16 gives 0.14 / 0.28 = 0.5, and anything above 0.30 clamps to 1.
        return clamp((star - 0.02f) / 0.28f, 0f, 1f);
    }

    private static float clamp(float v, float lo, float hi) {
        // A NaN input fails the first test, and Math.min then returns NaN.
        return v < lo ? lo : Math.min(v, hi);
    }
}
