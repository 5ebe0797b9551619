// Stand-in for the Fabric loader (not part of the mod): reads the mod's fabric.mod.json from the classpath.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class FabricLoader {
    private static FabricLoader instance;
    private final JsonObject mod;

    private FabricLoader(JsonObject mod) {
        this.mod = mod;
    }

    public static FabricLoader getInstance() {
        if (instance == null) {
            var in = FabricLoader.class.getResourceAsStream("/fabric.mod.json");
            if (in == null) throw new IllegalStateException("fabric.mod.json not on the classpath");
            try (var reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                instance = new FabricLoader(JsonParser.parseReader(reader).getAsJsonObject());
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        return instance;
    }

    public Optional<ModContainer> getModContainer(String id) {
        // Any id but this mod's gives empty, so ids such as minecraft, which Fabric Loader lists
        // as mods, find nothing here.
        if (!mod.get("id").getAsString().equals(id)) return Optional.empty();
        return getAllMods().stream().findFirst();
    }

    /** The one mod on the classpath. */
    public List<ModContainer> getAllMods() {
        return List.of(new ModContainer(new Metadata(mod.get("id").getAsString(), new Version(mod.get("version").getAsString()))));
    }

    /** The mixin configs named under "mixins"; the host's mixin agent adds them. */
    public List<String> mixinConfigs() {
        List<String> out = new ArrayList<>();
        if (mod.has("mixins")) mod.getAsJsonArray("mixins").forEach(e -> out.add(e.getAsString()));
        return out;
    }

    /** Creates each class named under the entrypoint key ("main", "client"), in file order. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        JsonObject points = mod.getAsJsonObject("entrypoints");
        if (points == null || !points.has(key)) return out;
        for (JsonElement e : points.getAsJsonArray(key)) {
            // An object entry's adapter is ignored and its value must name a class with a
            // no-argument constructor; Fabric Loader's default adapter also takes Class::member
            // references to static fields and methods.
            String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
            try {
                out.add(type.cast(Class.forName(name).getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("Cannot create entrypoint " + name, ex);
            }
        }
        return out;
    }

    public record ModContainer(Metadata getMetadata) {
    }

    public record Metadata(String getId, Version getVersion) {
    }

    public record Version(String getFriendlyString) {
    }
}
