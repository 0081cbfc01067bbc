// Stand-in for Minecraft's client: the level, camera, options and textures that the stand-in host drives.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.attribute.EnvironmentAttributes;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;
    public boolean paused;
    public final GameRenderer gameRenderer = new GameRenderer();
    public final Options options = new Options();
    private final TextureManager textureManager = new TextureManager();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public boolean isPaused() {
        return paused;
    }

    /** Frames are drawn right after a tick, so the partial tick is 0. */
    public DeltaTracker getDeltaTracker() {
        return runsNormally -> 0f;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public interface DeltaTracker {
        float getGameTimeDeltaPartialTick(boolean runsNormally);
    }

    public static final class Options {
        /** In chunks. */
        public Supplier<Integer> renderDistance() {
            // This always gives 12, while Minecraft returns the player's settable render distance
            // option.
            return () -> 12;
        }
    }

    public static final class GameRenderer {
        private final Camera camera = new Camera();
        private final RenderTarget mainRenderTarget = new RenderTarget();

        public Camera mainCamera() {
            return camera;
        }

        public RenderTarget mainRenderTarget() {
            return mainRenderTarget;
        }
    }

    /** Looks north from inside a world; star brightness follows the level's clock. */
    public static final class Camera {
        public boolean isInitialized() {
            return INSTANCE.level != null;
        }

        public Vector3fc upVector() {
            return new Vector3f(0f, 1f, 0f);
        }

        public Vector3fc leftVector() {
            return new Vector3f(-1f, 0f, 0f);
        }

        /** Star brightness: 0 by day, 0.5 at midnight (clock 18000). */
        public AttributeProbe attributeProbe() {
            // This ignores both arguments and gives the same clock-based sine for any attribute,
            // whereas in Minecraft the value depends on the attribute requested.
            return (attribute, partialTick) -> 0.5f * (float) Math.max(0d,
                    -Math.sin(2d * Math.PI * INSTANCE.level.getOverworldClockTime() / 24000d));
        }
    }

    public interface AttributeProbe {
        float getValue(EnvironmentAttributes attribute, float partialTick);
    }

    /** Loads each texture's PNG from assets/<namespace>/<path> on the class path, once. */
    public static final class TextureManager {
        private final Map<Identifier, AbstractTexture> loaded = new HashMap<>();

        public AbstractTexture getTexture(Identifier id) {
            return loaded.computeIfAbsent(id, i -> {
                try (InputStream in = Minecraft.class.getResourceAsStream("/assets/" + i.namespace() + "/" + i.path())) {
                    // A missing or unreadable PNG throws here, whereas Minecraft falls back to its
                    // missing-texture image.
                    if (in == null || ImageIO.read(in) == null) throw new IllegalStateException("missing texture " + i);
                    return new AbstractTexture();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
        }
    }
}
