package com.garletro.redstoneinspector.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garletro.redstoneinspector.RedstoneInspectorMod;
import com.garletro.redstoneinspector.store.RegionData;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;

/**
 * Client-side state for the dynamic block filter. Two sources feed the filter:
 * <ol>
 *   <li>{@code hiddenBlocks} — individual block types the user added.</li>
 *   <li>{@code hiddenRegionIds} — whole labeled regions the user added.</li>
 * </ol>
 *
 * <p>Persistence: {@code <game dir>/config/redstone_inspector_filter.json}, loaded once on
 * the first {@link #ensureLoaded} call (on joining a world at the latest). Region ids are
 * persisted as short ids; the bbox list rebuilds from the live {@code RegionLabelClientStore}.</p>
 */
public final class BlockFilterClientState {
    private BlockFilterClientState() {}

    /** On/off toggle, persisted across sessions. */
    private static volatile boolean active = false;

    /** Block types to hide. Lookups hit the {@link Block} reference rather than serialising. */
    private static final Set<Block> hiddenBlocks = new LinkedHashSet<>();

    /** Region short ids the user has hidden. Persisted by id so names / bboxes can change. */
    private static final Set<Integer> hiddenRegionIds = new LinkedHashSet<>();

    /** AABBs derived from {@code hiddenRegionIds} + the live {@link RegionLabelClientStore}.
     *  Recomputed by {@link #rebuildRegionBoxes}. {@code volatile} so readers
     *  see the latest list without a lock. */
    private static volatile List<AABB> hiddenRegionBoxes = List.of();

    /**
     * Guarded by the synchronized ensureLoaded.
     */
    private static boolean loaded = false;

    public static boolean isActive() { return active; }
    /** Toggle the filter on / off, persist it, and mark every chunk dirty so the
     *  change shows on the next frame. */
    public static void setActive(boolean v) {
        // Loaded first, so the save below keeps the saved lists.
        ensureLoaded();
        active = v;
        save();
        markAllChunksDirty();
    }

    /**
     * Read-only views of the live sets; later mutations show through them.
     */
    public static Set<Block> hiddenBlocks() { return Collections.unmodifiableSet(hiddenBlocks); }
    public static Set<Integer> hiddenRegionIds() { return Collections.unmodifiableSet(hiddenRegionIds); }

    /** Live AABBs derived from {@code hiddenRegionIds} + {@link RegionLabelClientStore}. */
    public static List<AABB> hiddenRegionBoxes() { return hiddenRegionBoxes; }

    public static synchronized void addBlock(Block b) {
        ensureLoaded();
        if (b == null) return;
        // add returns false for a duplicate, so nothing is saved or re-rendered in that case.
        if (hiddenBlocks.add(b)) {
            save();
            markAllChunksDirty();
        }
    }

    public static synchronized void removeBlock(Block b) {
        ensureLoaded();
        // Removing a block that is not hidden is a no-op.
        if (hiddenBlocks.remove(b)) {
            save();
            markAllChunksDirty();
        }
    }

    public static synchronized void addRegion(int shortId) {
        ensureLoaded();
        if (hiddenRegionIds.add(shortId)) {
            // Boxes are rebuilt before the chunks are dirtied, so the re-render sees the new
            // region set.
            rebuildRegionBoxes();
            save();
            markAllChunksDirty();
        }
    }

    public static synchronized void removeRegion(int shortId) {
        ensureLoaded();
        if (hiddenRegionIds.remove(shortId)) {
            rebuildRegionBoxes();
            save();
            markAllChunksDirty();
        }
    }

    /** Call {@link net.minecraft.client.renderer.LevelRenderer#allChanged} so every chunk
     *  rebuilds against the current filter state. Called from every filter mutation
     *  (add/remove block / region, setActive) so the visible feedback is instant. */
    private static void markAllChunksDirty() {
        try {
            Minecraft mc = Minecraft.getInstance();
            // allChanged rebuilds every loaded chunk, so each mutation costs a full re-mesh.
            if (mc != null && mc.levelRenderer != null) mc.levelRenderer.allChanged();
        } catch (Throwable ignored) {
            // Nothing to dirty yet.
        }
    }

    /** {@code true} iff {@code pos}'s block centre falls inside any hidden region AABB. */
    public static boolean posInsideHiddenRegion(BlockPos pos) {
        // Reads the volatile field once, so the whole loop uses one consistent list.
        List<AABB> boxes = hiddenRegionBoxes;
        if (boxes.isEmpty()) return false;
        // Tests the block centre. For example, pos (3, 64, -2) is tested at (3.5, 64.5, -1.5).
        double x = pos.getX() + 0.5;
        double y = pos.getY() + 0.5;
        double z = pos.getZ() + 0.5;
        for (AABB box : boxes) if (box.contains(x, y, z)) return true;
        return false;
    }

    /** {@code true} iff the hidden block set contains {@code block}. */
    public static boolean blockHidden(Block block) {
        return hiddenBlocks.contains(block);
    }

    /** Refresh {@code hiddenRegionBoxes} from the live region snapshot. Cheap — O(n_regions).
     *  Called from {@link #addRegion}/{@link #removeRegion} and after loading. */
    public static synchronized void rebuildRegionBoxes() {
        // With no hidden ids, the region store is not walked at all.
        if (hiddenRegionIds.isEmpty()) {
            hiddenRegionBoxes = List.of();
            return;
        }
        ArrayList<AABB> out = new ArrayList<>();
        for (RegionData r
                : RegionLabelClientStore.all()) {
            // An id with no matching region in the store yields no box but stays in
            // hiddenRegionIds.
            if (hiddenRegionIds.contains(r.shortId())) out.add(r.bbox());
        }
        // An immutable snapshot published with a single volatile write; readers never see a
        // half-built list.
        hiddenRegionBoxes = List.copyOf(out);
    }

    // ---- Persistence ----

    private static Path filePath() {
        // The file lives under the game directory's config folder.
        Path runDir = Minecraft.getInstance().gameDirectory.toPath();
        return runDir.resolve("config").resolve("redstone_inspector_filter.json");
    }

    public static synchronized void ensureLoaded() {
        if (loaded) return;
        // loaded is set before reading, so a missing or unreadable file is never retried. Entries
        // parsed before a failure are kept.
        loaded = true;
        Path path = filePath();
        if (!Files.exists(path)) return;
        try {
            String json = Files.readString(path, StandardCharsets.UTF_8);
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            // A missing "active" key reads as off.
            active = root.has("active") && root.get("active").getAsBoolean();
            if (root.has("blocks")) {
                JsonArray arr = root.getAsJsonArray("blocks");
                for (int i = 0; i < arr.size(); i++) {
                    Identifier id = Identifier.tryParse(arr.get(i).getAsString());
                    // Ids that fail to parse are skipped. The rest of the array still loads.
                    if (id == null) continue;
                    Block b = BuiltInRegistries.BLOCK.getValue(id);
                    if (b != null) hiddenBlocks.add(b);
                }
            }
            if (root.has("regions")) {
                JsonArray arr = root.getAsJsonArray("regions");
                // A non-numeric entry throws here; the catch below logs it, and later entries are
                // not read.
                for (int i = 0; i < arr.size(); i++) hiddenRegionIds.add(arr.get(i).getAsInt());
            }
            rebuildRegionBoxes();
        } catch (IOException | RuntimeException e) {
            RedstoneInspectorMod.LOGGER
                    .warn("[filter] failed to load {}: {}", path, e.toString());
        }
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static void save() {
        Path path = filePath();
        try {
            Files.createDirectories(path.getParent());
            JsonObject root = new JsonObject();
            root.addProperty("active", active);
            JsonArray blocks = new JsonArray();
            // The LinkedHashSet keeps insertion order, so the file lists blocks in the order they
            // were added.
            for (Block b : hiddenBlocks) blocks.add(BuiltInRegistries.BLOCK.getKey(b).toString());
            root.add("blocks", blocks);

            JsonArray regions = new JsonArray();
            for (Integer id : hiddenRegionIds) regions.add(id);
            root.add("regions", regions);

            // The whole file is rewritten on every mutation. A failed write is only logged; the
            // in-memory state stays as changed.
            Files.writeString(path, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException e) {
            RedstoneInspectorMod.LOGGER
                    .warn("[filter] failed to save {}: {}", path, e.toString());
        }
    }
}
