package dev.galvimex.starfall;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A new game process for one test: the mod and the stand-in host loaded afresh from the build's
 * classes, so no config, streak or world is left from another test, driven by the host's typed lines.
 */
final class Game {
    private static final Pattern STREAKS = Pattern.compile("active streaks: (\\d+)");
    private final ClassLoader loader;
    final Function<String, String> client;

    @SuppressWarnings("unchecked")
    Game(Path gameDir) throws Exception {
        System.setProperty("gameDir", gameDir.toString());
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!entry.endsWith("test-classes")) urls.add(Path.of(entry).toUri().toURL());
        }
        loader = new URLClassLoader(urls.toArray(URL[]::new), ClassLoader.getPlatformClassLoader());
        client = (Function<String, String>) loader.loadClass("net.minecraft.client.main.Main").getConstructor().newInstance();
    }

    String run(String... lines) {
        StringBuilder shown = new StringBuilder();
        for (String line : lines) shown.append(client.apply(line));
        return shown.toString();
    }

    int streaks() {
        Matcher m = STREAKS.matcher(run("/starfall status"));
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    /** Streaks that appear over the given ticks, counted tick by tick. */
    int spawnsOver(int ticks) {
        int spawned = 0;
        for (int i = 0, before = streaks(); i < ticks; i++) {
            run("tick");
            int now = streaks();
            spawned += Math.max(0, now - before);
            before = now;
        }
        return spawned;
    }

    /** A public method or field of this game's copy of an object, or of a class named by a string. */
    Object call(Object target, String member, Object... args) throws Exception {
        Class<?> type = target instanceof String name ? loader.loadClass(name) : target.getClass();
        Object self = target instanceof String ? null : target;
        for (Method m : type.getMethods()) {
            if (m.getName().equals(member) && m.getParameterCount() == args.length) return m.invoke(self, args);
        }
        return type.getField(member).get(self);
    }
}
