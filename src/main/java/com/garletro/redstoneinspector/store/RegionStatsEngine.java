package com.garletro.redstoneinspector.store;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Counts non-air blocks and redstone components inside a region's bbox.
 *
 * <p>Any block whose Item id is in {@link #COMPONENT_IDS} counts as a redstone component.
 */
public final class RegionStatsEngine {

    private RegionStatsEngine() {}

    /**
     * Items the scanner counts toward the "redstone components" total. Covers:
     * <ul>
     *   <li>redstone dust / block / torch / repeater / comparator</li>
     *   <li>piston / sticky piston</li>
     *   <li>observer / target / sculk sensor / calibrated sculk sensor</li>
     *   <li>dispenser / dropper / hopper / lever / daylight detector / redstone lamp</li>
     * </ul>
     */
    public static final Set<Identifier> COMPONENT_IDS = Set.of(
        Identifier.parse("minecraft:calibrated_sculk_sensor"),
        Identifier.parse("minecraft:comparator"),
        Identifier.parse("minecraft:daylight_detector"),
        Identifier.parse("minecraft:dispenser"),
        Identifier.parse("minecraft:dropper"),
        Identifier.parse("minecraft:hopper"),
        Identifier.parse("minecraft:lever"),
        Identifier.parse("minecraft:observer"),
        Identifier.parse("minecraft:piston"),
        Identifier.parse("minecraft:redstone"),
        Identifier.parse("minecraft:redstone_block"),
        Identifier.parse("minecraft:redstone_lamp"),
        Identifier.parse("minecraft:redstone_torch"),
        Identifier.parse("minecraft:repeater"),
        Identifier.parse("minecraft:sculk_sensor"),
        Identifier.parse("minecraft:sticky_piston"),
        Identifier.parse("minecraft:target")
    );

    /** Hard cap on bbox volume. Beyond this, scan() skips the walk and reports -1 non-air blocks. */
    public static final long VOLUME_CAP = 64_000L;

    /**
     * nonAirCount is -1 when the box exceeds VOLUME_CAP, and components is then empty.
     */
    public record Stats(long volume, int nonAirCount, Map<Identifier, Integer> components) {}

    /**
     * Walks every block cell in {@code bbox}, counting non-air blocks and redstone components.
     */
    public static Stats scan(ServerLevel level, AABB bbox) {
        // Cells run inclusively from the floor of the min to the ceil of the max minus one, the
        // same rule as the lock check. A box from 0.0 to 16.0 on each axis gives cells 0..15, a
        // volume of 4096.
        int x1 = (int) Math.floor(bbox.minX);
        int y1 = (int) Math.floor(bbox.minY);
        int z1 = (int) Math.floor(bbox.minZ);
        int x2 = (int) Math.ceil(bbox.maxX) - 1;
        int y2 = (int) Math.ceil(bbox.maxY) - 1;
        int z2 = (int) Math.ceil(bbox.maxZ) - 1;

        // Cast to long before multiplying so large boxes cannot overflow int. A 40x40x40 box is
        // exactly 64,000 and is scanned; 41 on a side is not. A box flat on an integer plane has
        // width 0 and volume 0, so the loops never run.
        long volume = (long) (x2 - x1 + 1) * (y2 - y1 + 1) * (z2 - z1 + 1);
        if (volume > VOLUME_CAP) {
            return new Stats(volume, -1, new LinkedHashMap<>());
        }

        // Components appear in order of first encounter.
        Map<Identifier, Integer> counts = new LinkedHashMap<>();
        int nonAir = 0;
        BlockPos.MutableBlockPos cur = new BlockPos.MutableBlockPos();
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    cur.set(x, y, z);
                    BlockState st = level.getBlockState(cur);
                    if (st.isAir()) continue;
                    nonAir++;
                    Block b = st.getBlock();
                    Identifier id = BuiltInRegistries.BLOCK.getKey(b);
                    if (id == null) continue;
                    // Match on the block's item id, falling back to the block id.
                    Identifier itemId = b.asItem() != null
                            ? BuiltInRegistries.ITEM.getKey(b.asItem())
                            : id;
                    if (itemId == null) itemId = id;
                    // The set holds item ids, so redstone dust matches as minecraft:redstone.
                    if (COMPONENT_IDS.contains(itemId)) counts.merge(itemId, 1, Integer::sum);
                }
            }
        }
        return new Stats(volume, nonAir, counts);
    }
}
