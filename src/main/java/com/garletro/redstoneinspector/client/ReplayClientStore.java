package com.garletro.redstoneinspector.client;

import com.garletro.redstoneinspector.replay.ChangeEntry;
import com.garletro.redstoneinspector.replay.ReplayBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

/**
 * Per-region rolling build/destruction log for the replay system.
 *
 * <p>Each armed region gets a {@link ReplayBuffer}, and {@link #record(UUID, ChangeEntry)}
 * appends to that region's buffer. State is in-memory only and is cleared by
 * {@link #onDisconnect()}.
 *
 * <p>Hard caps:
 * <ul>
 *   <li>≤ {@link #ARMED_REGION_CAP} simultaneous armed regions.</li>
 *   <li>Per-region bbox volume ≤ {@link #VOLUME_CAP} blocks.</li>
 * </ul>
 */
public final class ReplayClientStore {

    private ReplayClientStore() {}

    /**
     * 32768 blocks. A 32x32x32 box fits exactly, and a 33x32x32 box (33792) is refused with
     * TOO_LARGE.
     */
    public static final int VOLUME_CAP = 32 * 32 * 32;
    public static final int ARMED_REGION_CAP = 4;

    /** Sticky armed-region set. A region is "armed" iff its bbox is keyed here. */
    private static final Map<UUID, AABB> armedBboxes = new LinkedHashMap<>();

    /** Per-region buffers, only present for armed regions. */
    private static final Map<UUID, ReplayBuffer> buffers = new LinkedHashMap<>();

    /** Display names of the armed regions. */
    private static final Map<UUID, String> armedNames = new LinkedHashMap<>();

    /** Buffer window, ticks, applied to new buffers and to all existing ones when changed. */
    private static int defaultMaxTicks = ReplayBuffer.DEFAULT_MAX_TICKS;

    public enum ArmResult { OK, TOO_LARGE, TOO_MANY, ALREADY_ARMED }

    /**
     * Adds a region to the armed set. Returns {@link ArmResult#OK} on success, or
     * an explicit reason on denial so the caller can show a chat message instead
     * of silently doing nothing.
     */
    public static synchronized ArmResult arm(UUID regionId, AABB bbox, String regionName) {
        // The order of checks sets which reason the caller reports. Re-arming an armed region
        // always gives ALREADY_ARMED, and an oversized region gives TOO_LARGE even when the set is
        // already full.
        if (armedBboxes.containsKey(regionId)) {
            return ArmResult.ALREADY_ARMED;
        }
        long volume = volumeOf(bbox);
        if (volume > VOLUME_CAP) {
            return ArmResult.TOO_LARGE;
        }
        // Uses >= because the region being added would be the fifth.
        if (armedBboxes.size() >= ARMED_REGION_CAP) {
            return ArmResult.TOO_MANY;
        }
        // All three maps are written and removed together under the same id, so a buffer and a
        // name exist exactly when the bbox key does.
        armedBboxes.put(regionId, bbox);
        buffers.put(regionId, new ReplayBuffer(defaultMaxTicks));
        armedNames.put(regionId, regionName);
        return ArmResult.OK;
    }

    /** Removes a region from the armed set and discards its buffer. */
    public static synchronized void disarm(UUID regionId) {
        armedBboxes.remove(regionId);
        buffers.remove(regionId);
        armedNames.remove(regionId);
    }

    /** Clears the per-region buffer but leaves the region armed. No-op if disarmed. */
    public static synchronized void clearBuffer(UUID regionId) {
        ReplayBuffer b = buffers.get(regionId);
        if (b != null) b.clear();
    }

    public static boolean isArmed(UUID regionId) {
        return armedBboxes.containsKey(regionId);
    }

    public static Optional<ReplayBuffer> buffer(UUID regionId) {
        return Optional.ofNullable(buffers.get(regionId));
    }

    public static String regionName(UUID regionId) {
        // "?" is returned for disarmed or unknown ids.
        return armedNames.getOrDefault(regionId, "?");
    }

    public static Map<UUID, AABB> armedBboxes() {
        // A read-only view over the live map, not a snapshot. It iterates in arm order.
        return Collections.unmodifiableMap(armedBboxes);
    }

    public static int defaultMaxTicks() {
        return defaultMaxTicks;
    }

    public static synchronized void setDefaultMaxTicks(int v) {
        // Clamps to [60, 6000] ticks, the same range as the screen slider. At 20 ticks per second
        // that is 3 s to 300 s; 10000 becomes 6000 and 20 becomes 60.
        defaultMaxTicks = Math.max(ReplayBuffer.MIN_MAX_TICKS, Math.min(v, ReplayBuffer.MAX_MAX_TICKS));
        // Existing buffers are resized too, not only buffers created by later arms.
        for (ReplayBuffer b : buffers.values()) b.setMaxTicks(defaultMaxTicks);
    }

    /**
     * Returns the first armed region whose bbox contains {@code pos}, or empty.
     */
    public static Optional<UUID> regionContaining(BlockPos pos) {
        if (armedBboxes.isEmpty()) return Optional.empty();
        // Block coordinates are compared against the box corners, so a block at x == maxX lies
        // outside the region.
        double x = pos.getX(), y = pos.getY(), z = pos.getZ();
        // LinkedHashMap order means that when boxes overlap, the earliest-armed region wins.
        for (var e : armedBboxes.entrySet()) {
            AABB b = e.getValue();
            // Inclusive on min, exclusive on max.
            if (x >= b.minX && x < b.maxX && y >= b.minY && y < b.maxY && z >= b.minZ && z < b.maxZ) {
                return Optional.of(e.getKey());
            }
        }
        return Optional.empty();
    }

    /**
     * Returns the IDs of every armed region whose bbox contains {@code pos}.
     */
    public static List<UUID> allRegionsContaining(BlockPos pos) {
        // The empty result on this path is List.of(), which is immutable; callers must not add to
        // either result.
        if (armedBboxes.isEmpty()) return List.of();
        List<UUID> out = new ArrayList<>(2);
        double x = pos.getX(), y = pos.getY(), z = pos.getZ();
        for (var e : armedBboxes.entrySet()) {
            AABB b = e.getValue();
            if (x >= b.minX && x < b.maxX && y >= b.minY && y < b.maxY && z >= b.minZ && z < b.maxZ) {
                out.add(e.getKey());
            }
        }
        return out;
    }

    /** Pushes an entry into the named region's buffer if one exists. */
    public static void record(UUID regionId, ChangeEntry entry) {
        ReplayBuffer b = buffers.get(regionId);
        // Entries for a disarmed or unknown region are dropped without error.
        if (b != null) b.append(entry);
    }

    /** Drops all armed state. */
    public static synchronized void onDisconnect() {
        armedBboxes.clear();
        buffers.clear();
        armedNames.clear();
    }

    private static long volumeOf(AABB b) {
        // Each axis is rounded up and floored at 1, so a flat box still counts as one block thick.
        // For example 10.5 x 0 x 4 gives 11*1*4 = 44. The product is long so large boxes cannot
        // overflow int before the cap check.
        long dx = (long) Math.max(1, Math.ceil(b.maxX - b.minX));
        long dy = (long) Math.max(1, Math.ceil(b.maxY - b.minY));
        long dz = (long) Math.max(1, Math.ceil(b.maxZ - b.minZ));
        return dx * dy * dz;
    }
}
