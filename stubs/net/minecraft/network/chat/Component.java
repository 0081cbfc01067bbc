// Stand-in for Minecraft's chat Component: literal text, or a key read from assets/<namespace>/lang/en_us.json.
package net.minecraft.network.chat;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public record Component(String text, boolean translated) {
    private static final Map<String, Map<?, ?>> LANGUAGES = new HashMap<>();

    public static Component literal(String text) {
        return new Component(text, false);
    }

    public static Component translatable(String key) {
        return new Component(key, true);
    }

    /** A key's namespace is its first part, as in starfall.page.title; an unknown key reads as itself. */
    public String getString() {
        if (!translated) return text;
        Object value = LANGUAGES.computeIfAbsent(text.split("\\.")[0], Component::language).get(text);
        return value == null ? text : value.toString();
    }

    private static Map<?, ?> language(String namespace) {
        InputStream in = Component.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json");
        if (in == null) return Map.of();
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Map.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
