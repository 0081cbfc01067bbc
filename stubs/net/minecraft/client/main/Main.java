// Stand-in for the Minecraft client with Fabric Loader and Sodium: loads the mod through fabric.mod.json, then plays the host from typed lines.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.caffeinemc.mods.sodium.api.config.ConfigEntryPoint;
import net.caffeinemc.mods.sodium.api.config.structure.ConfigBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.ModOptionsBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionGroupBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionPageBuilder;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.level.dimension.DimensionType.Skybox;

/** Each typed line gives back what the host shows for it, one line each. */
public class Main implements Function<String, String> {
    private final List<ConfigEntryPoint> configUsers = new ArrayList<>();
    public final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private final StringBuilder shown = new StringBuilder();
    public final FabricClientCommandSource source = new FabricClientCommandSource(this::show);

    public Main() throws ReflectiveOperationException {
        JsonObject entrypoints = JsonParser.parseReader(new InputStreamReader(
                Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("entrypoints");
        // Each entry must be a class name string with a public no-argument constructor. Fabric
        // Loader also accepts entries given as objects with an adapter, and references to fields
        // or methods.
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) create(name)).onInitializeClient();
        }
        for (JsonElement name : entrypoints.getAsJsonArray("sodium:config_api_user")) {
            configUsers.add((ConfigEntryPoint) create(name));
        }
        // The build context is passed as null here, where Fabric passes a CommandBuildContext.
        ClientCommandRegistrationCallback.EVENT.forEach(callback -> callback.register(dispatcher, null));
    }

    private static Object create(JsonElement className) throws ReflectiveOperationException {
        return Class.forName(className.getAsString()).getConstructor().newInstance();
    }

    public static void main(String[] args) throws Exception {
        Main client = new Main();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            System.out.print(client.apply(line));
        }
    }

    @Override
    public String apply(String line) {
        shown.setLength(0);
        String[] words = line.trim().split(" +");
        Minecraft mc = Minecraft.getInstance();
        try {
            if (line.startsWith("/")) {
                dispatcher.execute(line.substring(1), source);
            } else switch (words[0]) {
                case "join" -> mc.level = new ClientLevel(line.contains("nether") ? Skybox.NONE : Skybox.OVERWORLD);
                case "leave" -> mc.level = null;
                case "pause" -> show("paused: " + (mc.paused = !mc.paused));
                case "time" -> world().clockTime = Long.parseLong(words[1]);
                case "rain" -> world().rain = Float.parseFloat(words[1]);
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "options" -> listOptions();
                case "set" -> setOption(words[1], words[2]);
                default -> show("error: unknown line: " + line);
            }
        } catch (Exception e) {
            show("error: " + e.getMessage());
        }
        return shown.toString();
    }

    private void show(String text) {
        shown.append(text).append('\n');
    }

    private static ClientLevel world() {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) throw new IllegalStateException("no world: join first");
        return level;
    }

    /** Each tick advances time, fires the tick event, then draws one frame. */
    private void tick(int ticks) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = world();
        for (int i = 0; i < ticks; i++) {
            level.gameTime++;
            level.clockTime++;
            ClientTickEvents.END_CLIENT_TICK.forEach(listener -> listener.accept(mc));
            LevelRenderContext frame = new LevelRenderContext(new LevelRenderContext.LevelState());
            SkyRenderState sky = frame.levelState().skyRenderState;
            sky.skybox = level.dimensionType().skybox();
            sky.starBrightness = mc.gameRenderer.mainCamera().attributeProbe().getValue(EnvironmentAttributes.STAR_BRIGHTNESS, 0f);
            sky.rainBrightness = 1f - level.getRainLevel(0f);
            RenderPass.quadsDrawn = 0;
            CommandEncoder.bytesUploaded = 0;
            LevelRenderEvents.AFTER_TRANSLUCENT_TERRAIN.forEach(listener -> listener.accept(frame));
        }
        show("frame: " + RenderPass.quadsDrawn + " quads, " + CommandEncoder.bytesUploaded + " bytes uploaded");
    }

    /** Builds the options screen as Sodium does when it opens. */
    private ConfigBuilder optionsScreen() {
        ConfigBuilder builder = new ConfigBuilder();
        configUsers.forEach(user -> user.registerConfigLate(builder));
        return builder;
    }

    private void listOptions() {
        for (ModOptionsBuilder mod : optionsScreen().mods) {
            for (OptionPageBuilder page : mod.pages) {
                show(mod.title + " (icon " + mod.icon + "), page " + page.name.getString());
                for (int g = 0; g < page.groups.size(); g++) {
                    show("group " + (g + 1));
                    for (OptionGroupBuilder.Option<?> option : page.groups.get(g).options) {
                        show("  " + option.id + " | " + option.name.getString() + " | " + option.valueText()
                                + " | " + option.tooltip.getString());
                    }
                }
            }
        }
    }

    private void setOption(String id, String value) {
        OptionGroupBuilder.Option<?> option = optionsScreen().mods.stream().flatMap(mod -> mod.pages.stream())
                .flatMap(page -> page.groups.stream()).flatMap(group -> group.options.stream())
                .filter(o -> o.id.toString().equals(id)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no option " + id));
        option.apply(value);
        show(id + " = " + option.valueText());
    }
}
