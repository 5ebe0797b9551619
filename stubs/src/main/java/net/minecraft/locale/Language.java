// Stand-in for the game's Language (not part of the mod): en_us strings read from the classpath.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final String[] FILES = {
        "/assets/minecraft/lang/en_us.json", "/assets/redstone_inspector/lang/en_us.json"};
    private static Language instance;

    private final Map<String, String> strings = new HashMap<>();

    private Language() {
        for (String file : FILES) {
            try (InputStream in = Language.class.getResourceAsStream(file)) {
                if (in == null) continue;
                JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                o.entrySet().forEach(e -> strings.put(e.getKey(), e.getValue().getAsString()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public static Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    /** The English text, or the key itself when missing. */
    public String getOrDefault(String key) { return strings.getOrDefault(key, key); }
}
