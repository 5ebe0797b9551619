package com.garletro.redstoneinspector.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garletro.redstoneinspector.RedstoneInspectorMod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;

/**
 * Client-only bookmark store backed by a JSON file:
 *
 * <pre>
 *   config/redstone_inspector_bookmarks.json
 * </pre>
 *
 * Schema:
 *
 * <pre>
 *   {
 *     "bookmarks": [
 *       { "id": &lt;uuid&gt;, "name": "...", "dim": "minecraft:overworld",
 *         "x": ..., "y": ..., "z": ..., "yaw": ..., "pitch": ... }
 *     ]
 *   }
 * </pre>
 *
 * <p>Bookmarks are NOT integrated with the server-side region / item store —
 * they're a purely client-side convenience.
 */
public final class BookmarkStore {
    private BookmarkStore() {}

    /**
     * A single bookmark. {@link #withName} returns a copy with a new name.
     */
    public record Bookmark(
            UUID id,
            String name,
            String dimensionId,
            double x,
            double y,
            double z,
            float yaw,
            float pitch
    ) {
        public Bookmark withName(String n) {
            return new Bookmark(id, n, dimensionId, x, y, z, yaw, pitch);
        }
    }

    /**
     * Pretty printing writes the file indented, one field per line.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Guarded by the class monitor: every public method is synchronized, and save() is only called
     * from inside them.
     */
    private static final List<Bookmark> BOOKMARKS = new ArrayList<>();
    private static boolean loaded = false;

    /**
     * Resolved on every call, so it needs the client instance to exist and follows its current
     * game directory.
     */
    private static Path filePath() {
        Path runDir = Minecraft.getInstance().gameDirectory.toPath();
        return runDir.resolve("config").resolve("redstone_inspector_bookmarks.json");
    }

    /**
     * Lazy initial load. Subsequent calls no-op (call sites that save
     * through this class always update the in-memory list first, so callers
     * don't need to re-load after mutations).
     */
    public static synchronized void ensureLoaded() {
        if (loaded) return;
        // Set before reading, so a missing or unreadable file is never retried. The next add,
        // rename or delete rewrites the file from whatever the list then holds; an unreadable
        // file is first copied to a .bak file beside it.
        loaded = true;
        Path p = filePath();
        if (!Files.exists(p)) return;
        try {
            String json = Files.readString(p, StandardCharsets.UTF_8);
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            // A root without "bookmarks" loads as an empty list rather than failing.
            JsonArray arr = root.has("bookmarks") ? root.getAsJsonArray("bookmarks") : new JsonArray();
            BOOKMARKS.clear();
            for (int i = 0; i < arr.size(); i++) {
                // A non-object entry throws here, which stops the rest of the load. Entries
                // already added stay in the list.
                JsonObject o = arr.get(i).getAsJsonObject();
                UUID id;
                try {
                    // A missing or malformed id gets a fresh random UUID. It only reaches the file
                    // on the next save.
                    id = UUID.fromString(o.get("id").getAsString());
                } catch (Exception e) { id = UUID.randomUUID(); }
                // Missing fields fall back to these defaults. A present value of the wrong JSON
                // type throws and ends the load.
                String name = o.has("name") ? o.get("name").getAsString() : "(unnamed)";
                String dim = o.has("dim") ? o.get("dim").getAsString() : "minecraft:overworld";
                double x = o.has("x") ? o.get("x").getAsDouble() : 0;
                double y = o.has("y") ? o.get("y").getAsDouble() : 0;
                double z = o.has("z") ? o.get("z").getAsDouble() : 0;
                float yaw = o.has("yaw") ? o.get("yaw").getAsFloat() : 0;
                float pitch = o.has("pitch") ? o.get("pitch").getAsFloat() : 0;
                BOOKMARKS.add(new Bookmark(id, name, dim, x, y, z, yaw, pitch));
            }
        } catch (IOException | RuntimeException e) {
            RedstoneInspectorMod.LOGGER.warn("[bookmarks] failed to load {}: {}", p, e.toString());
            // The next save writes only what did load, so the file as it was is kept beside it.
            try {
                Files.copy(p, p.resolveSibling(p.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException copyFailed) {
                RedstoneInspectorMod.LOGGER.warn("[bookmarks] failed to keep a copy of {}: {}", p, copyFailed.toString());
            }
        }
    }

    /** Snapshot of the bookmarks in the order they were added. */
    public static synchronized List<Bookmark> all() {
        ensureLoaded();
        // Copied so callers can keep iterating while later add, rename or delete calls change the
        // list.
        return Collections.unmodifiableList(new ArrayList<>(BOOKMARKS));
    }

    /**
     * Append a new bookmark and persist immediately. Returns the
     * materialized bookmark (with its assigned UUID).
     */
    public static synchronized Bookmark add(String name, String dim, double x, double y, double z,
                                            float yaw, float pitch) {
        ensureLoaded();
        Bookmark b = new Bookmark(UUID.randomUUID(), name, dim, x, y, z, yaw, pitch);
        BOOKMARKS.add(b);
        save();
        return b;
    }

    /** Rename a bookmark by id. No-op if no bookmark matches. */
    public static synchronized void rename(UUID id, String newName) {
        ensureLoaded();
        for (int i = 0; i < BOOKMARKS.size(); i++) {
            if (BOOKMARKS.get(i).id().equals(id)) {
                BOOKMARKS.set(i, BOOKMARKS.get(i).withName(newName));
                save();
                return;
            }
        }
    }

    /** Remove a bookmark by id. */
    public static synchronized void delete(UUID id) {
        ensureLoaded();
        // Saves even when no id matched, which rewrites the file unchanged.
        BOOKMARKS.removeIf(b -> b.id().equals(id));
        save();
    }

    /**
     * Caller must hold the class lock. It rewrites the whole file on every call. A write failure
     * is only logged, and the in-memory change is kept.
     */
    private static void save() {
        Path p = filePath();
        try {
            Files.createDirectories(p.getParent());
            JsonArray arr = new JsonArray();
            for (Bookmark b : BOOKMARKS) {
                JsonObject o = new JsonObject();
                o.addProperty("id", b.id().toString());
                o.addProperty("name", b.name());
                o.addProperty("dim", b.dimensionId());
                o.addProperty("x", b.x());
                o.addProperty("y", b.y());
                o.addProperty("z", b.z());
                o.addProperty("yaw", b.yaw());
                o.addProperty("pitch", b.pitch());
                arr.add(o);
            }
            JsonObject root = new JsonObject();
            root.add("bookmarks", arr);
            Files.writeString(p, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException e) {
            RedstoneInspectorMod.LOGGER.warn("[bookmarks] failed to save {}: {}", p, e.toString());
        }
    }
}
