package com.garletro.redstoneinspector.store;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.AABB;

/**
 * Budget template store.
 *
 * <p>Persists {@link BudgetTemplate}s and a region-id &rarr; template-id attachment
 * map as {@link SavedData}.
 *
 * <p>The store holds no live counts — the per-region tally is recomputed
 * on demand by {@link #tally(ServerLevel, AABB, Map)}.
 */
public class BudgetTemplateStore extends SavedData {

    public static final String ID = "budget_templates";

    private final Map<UUID, BudgetTemplate> templates = new LinkedHashMap<>();
    private final Map<UUID, UUID> attachments = new LinkedHashMap<>(); // region id -> template id

    /**
     * On disk, templates are stored as a list and re-keyed by their own id on load. Attachments
     * are stored as a string-UUID map.
     */
    public static final Codec<BudgetTemplateStore> CODEC = RecordCodecBuilder.create(inst -> inst.group(
        BudgetTemplate.CODEC.listOf().fieldOf("templates")
            .forGetter(s -> List.copyOf(s.templates.values())),
        Codec.unboundedMap(UUIDUtil.STRING_CODEC, UUIDUtil.STRING_CODEC).fieldOf("attachments")
            .forGetter(s -> s.attachments)
    ).apply(inst, (tpls, atts) -> {
        BudgetTemplateStore s = new BudgetTemplateStore();
        // If two templates share an id, the later one in the list wins.
        for (BudgetTemplate t : tpls) s.templates.put(t.id(), t);
        // Attachments load as stored, even ones whose template is absent. For those, get() returns
        // empty and enforcement skips them.
        s.attachments.putAll(atts);
        return s;
    }));

    public static final SavedDataType<BudgetTemplateStore> TYPE = new SavedDataType<>(
        Identifier.fromNamespaceAndPath("redstone_inspector", ID),
        BudgetTemplateStore::new,
        CODEC,
        DataFixTypes.LEVEL
    );

    public static BudgetTemplateStore get(ServerLevel level) {
        // The store is loaded or created once per level and then held by the level's data storage.
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * This is a read-only view. Mutate only through put, delete, attach and detach so that
     * setDirty runs.
     */
    public Map<UUID, BudgetTemplate> templates() { return Collections.unmodifiableMap(templates); }

    public Map<UUID, UUID> attachments() { return Collections.unmodifiableMap(attachments); }

    public Optional<BudgetTemplate> get(UUID id) {
        BudgetTemplate t = templates.get(id);
        return t == null ? Optional.empty() : Optional.of(t);
    }

    public void put(BudgetTemplate t) {
        templates.put(t.id(), t);
        // setDirty marks the data for saving. Without it the change is lost on restart.
        setDirty();
    }

    /**
     * Remove the template and any region attachments that reference it.
     * @return true if the template existed.
     */
    public boolean delete(UUID templateId) {
        if (templates.remove(templateId) == null) return false;
        // Attachments pointing at the removed template are dropped so none are left dangling.
        attachments.entrySet().removeIf(e -> e.getValue().equals(templateId));
        setDirty();
        return true;
    }

    public void attach(UUID regionId, UUID templateId) {
        // Attaching to an unknown template id is silently ignored and nothing is marked dirty.
        if (!templates.containsKey(templateId)) return;
        attachments.put(regionId, templateId);
        setDirty();
    }

    public boolean detach(UUID regionId) {
        if (attachments.remove(regionId) == null) return false;
        setDirty();
        return true;
    }

    /**
     * Compute the per-item placed count for {@code bbox}. Air blocks and blocks
     * not registered in the item registry contribute zero. The returned map
     * always has an entry for every key in {@code budget}; missing-from-world
     * keys are explicitly zero (so the UI can render zero entries).
     */
    public static Map<Identifier, Integer> tally(ServerLevel level, AABB bbox, Map<Identifier, Integer> budget) {
        Map<Identifier, Integer> out = new LinkedHashMap<>();
        // Every budget key is seeded with zero, so items absent from the world still appear in the
        // result.
        for (Identifier id : budget.keySet()) out.put(id, 0);

        int x1 = (int) Math.floor(bbox.minX);
        int y1 = (int) Math.floor(bbox.minY);
        int z1 = (int) Math.floor(bbox.minZ);
        // The cell range is inclusive. A box from 0.0 to 4.0 covers cells 0..3, and so does a box
        // from 0.2 to 3.5.
        int x2 = (int) Math.ceil(bbox.maxX) - 1;
        int y2 = (int) Math.ceil(bbox.maxY) - 1;
        int z2 = (int) Math.ceil(bbox.maxZ) - 1;

        var cur = new BlockPos.MutableBlockPos();
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    cur.set(x, y, z);
                    BlockState st = level.getBlockState(cur);
                    if (st.isAir()) continue;
                    Block b = st.getBlock();
                    Item item = b.asItem();
                    if (item == null) continue;
                    Identifier itemId = BuiltInRegistries.ITEM.getKey(item);
                    if (itemId == null) continue;
                    Integer current = out.get(itemId);
                    // Only budgeted items are counted. Other blocks are ignored, so the result
                    // keys always equal the budget keys.
                    if (current != null) out.put(itemId, current + 1);
                }
            }
        }
        return out;
    }
}
