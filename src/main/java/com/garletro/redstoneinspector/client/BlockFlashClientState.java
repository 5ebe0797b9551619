package com.garletro.redstoneinspector.client;

import com.garletro.redstoneinspector.network.BlockFlashEnablePayload;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;

/**
 * Client-side state for the "block-update flash" render mode. Holds the
 * per-position flash queue (with a fixed lifetime, age-fading via the
 * renderer) and the cached mode flag.
 *
 * <p>Capped by {@link #MAX_FLASHES} so a block-update storm doesn't blow
 * up memory.
 */
public final class BlockFlashClientState {
    private BlockFlashClientState() {}

    /** Lifetime of a single flash, in milliseconds. */
    public static final long FLASH_MS = 350L;

    /** Hard cap on retained flashes; a memory bound, not a designed
     *  operating point. */
    public static final int MAX_FLASHES = 4096;

    /**
     * On by default; the flag is read without taking the class lock.
     */
    private static volatile boolean enabled = true;

    /** Insertion-ordered map of pos -> expiry epoch ms. Expired entries
     *  are purged in {@link #snapshot()}. */
    private static final Map<BlockPos, Long> FLASHES = new LinkedHashMap<>();

    /** True when the block-update flash render mode is enabled. */
    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean v) {
        enabled = v;
        // Turning the mode off drops pending flashes so none linger on screen.
        if (!v) FLASHES.clear();
        ClientPlayNetworking.send(new BlockFlashEnablePayload(v));
    }

    /**
     * Same local effect as setEnabled, but sends no payload.
     */
    public static void setEnabledQuiet(boolean v) {
        enabled = v;
        if (!v) FLASHES.clear();
    }

    /** Records a flash at {@code pos} unless the mode is off. */
    public static synchronized void recordFlash(BlockPos pos) {
        if (!enabled) return;
        long expiry = System.currentTimeMillis() + FLASH_MS;
        // Re-putting an existing pos refreshes its expiry but keeps its original place in eviction
        // order.
        FLASHES.put(pos.immutable(), expiry);
        // One put adds at most one entry, so this evicts at most one.
        while (FLASHES.size() > MAX_FLASHES) {
            // Evict the oldest by insertion order.
            FLASHES.remove(FLASHES.keySet().iterator().next());
        }
    }

    /** Snapshot of currently-active flashes for the renderer to draw.
     *  Each entry carries {@code life} in 0..1 (1.0 = newly created, 0.0
     *  = about to expire); the renderer fades over this. Expired entries
     *  are dropped from the underlying map as a side effect. */
    public static synchronized List<Entry> snapshot() {
        long now = System.currentTimeMillis();
        ArrayList<Entry> out = new ArrayList<>(FLASHES.size());
        // Purge first so the output holds only live entries; an entry expiring exactly now is
        // dropped.
        FLASHES.entrySet().removeIf(e -> e.getValue() <= now);
        for (Map.Entry<BlockPos, Long> e : FLASHES.entrySet()) {
            long remaining = e.getValue() - now;
            // E.g. 175 ms left of 350 gives life 0.5; the clamp keeps it in 0..1 if the clock
            // steps back.
            float t = remaining / (float) FLASH_MS;
            out.add(new Entry(e.getKey(), Math.max(0f, Math.min(1f, t))));
        }
        return out;
    }

    public record Entry(BlockPos pos, float life) {}
}
