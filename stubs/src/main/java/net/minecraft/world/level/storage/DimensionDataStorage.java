// Stand-in for the game's DimensionDataStorage (not part of the mod): a level's SavedData, kept as JSON files.
package net.minecraft.world.level.storage;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DimensionDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger("DimensionDataStorage");

    public final Path dataFolder;
    private final Map<Identifier, SavedData> cache = new LinkedHashMap<>();
    private final Map<Identifier, SavedDataType<?>> types = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    /** dataFolder/namespace/path.dat */
    public Path file(SavedDataType<?> type) {
        return dataFolder.resolve(type.id().getNamespace()).resolve(type.id().getPath() + ".dat");
    }

    /** The stored instance, loaded from its file the first time; null when there is none. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedDataType<T> type) {
        SavedData d = cache.get(type.id());
        if (d == null) {
            d = load(type);
            if (d != null) {
                set(type, (T) d);
                d.setDirty(false);
            }
        }
        return (T) d;
    }

    /** One instance per type: the cached one, else the file's, else a new one. */
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T d = get(type);
        if (d == null) {
            d = type.constructor().get();
            set(type, d);
        }
        return d;
    }

    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        cache.put(type.id(), data);
        types.put(type.id(), type);
        data.setDirty();
    }

    private <T extends SavedData> T load(SavedDataType<T> type) {
        Path f = file(type);
        if (!Files.exists(f)) return null;
        try {
            // The file is read as JSON through JsonOps and decoded straight away, while the game
            // reads compressed NBT and first upgrades it with the type's dataFixType, which
            // nothing here uses.
            return type.codec().read(JsonOps.INSTANCE, JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8)));
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Could not load saved data {} from {}", type.id(), f, e);
            return null;
        }
    }

    /** Writes every dirty SavedData through its codec and clears its dirty flag. */
    public void saveAll() {
        cache.forEach((id, d) -> {
            if (d.isDirty()) save(types.get(id), d);
        });
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> void save(SavedDataType<T> type, SavedData data) {
        Path f = file(type);
        try {
            // The data is written as pretty-printed JSON despite the .dat name, while the game
            // writes compressed NBT.
            String json = new GsonBuilder().setPrettyPrinting().create()
                .toJson(type.codec().write(JsonOps.INSTANCE, (T) data));
            Files.createDirectories(f.getParent());
            Files.writeString(f, json, StandardCharsets.UTF_8);
            data.setDirty(false);
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Could not save data {} to {}", type.id(), f, e);
        }
    }
}
