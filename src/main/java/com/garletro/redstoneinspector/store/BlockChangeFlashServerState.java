package com.garletro.redstoneinspector.store;

import com.garletro.redstoneinspector.network.BlockChangeFlashPayload;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Per-player opt-in tracker for the server → client BlockChangeFlash
 * broadcast. A block change is sent only to players who opted in and who
 * are within {@value #TRACK_RADIUS} blocks of the changed block.
 *
 * <p>Holds no disk state — restart drops every flag.
 *
 * <p>Rate-limiting: each player receives at most {@value #MAX_PER_TICK}
 * payloads per server tick.
 */
public final class BlockChangeFlashServerState {

    private BlockChangeFlashServerState() {}

    /** Player → opt-in flag. */
    private static final Map<UUID, Boolean> ENABLED = new HashMap<>();

    public static synchronized boolean isEnabled(UUID id) {
        return ENABLED.getOrDefault(id, Boolean.FALSE);
    }

    public static synchronized void setEnabled(UUID id, boolean enabled) {
        // Disabling removes the entry instead of storing false, so the map only ever holds
        // opted-in players.
        if (enabled) ENABLED.put(id, Boolean.TRUE);
        else ENABLED.remove(id);
    }

    /** Fan-out from a single block change. Skips players who haven't
     *  opted in, who are outside the tracking radius, or who have already
     *  exhausted the per-tick budget. */
    public static void broadcast(ServerLevel level, BlockPos pos) {
        // Distance is measured from the centre of the changed block. For example, block (10, 64,
        // -3) is measured from (10.5, 64.5, -2.5).
        double cx = pos.getX() + 0.5, cy = pos.getY() + 0.5, cz = pos.getZ() + 0.5;
        // Comparing squared distances avoids a square root. A radius of 32 gives a limit of 1024.
        double r2 = TRACK_RADIUS * TRACK_RADIUS;
        for (ServerPlayer sp : level.players()) {
            if (!isEnabled(sp.getUUID())) continue;
            double dx = sp.getX() - cx, dy = sp.getY() - cy, dz = sp.getZ() - cz;
            if (dx*dx + dy*dy + dz*dz > r2) continue;
            // Each player is counted before the send. A player who hits the cap is skipped for the
            // rest of the tick, so the 65th change in a tick is dropped, not queued.
            Integer count = emittedThisTick.get(sp);
            if (count != null && count >= MAX_PER_TICK) continue;
            emittedThisTick.merge(sp, 1, Integer::sum);
            // The position is made immutable so that a mutable position the caller reuses cannot
            // change the payload.
            ServerPlayNetworking.send(sp, new BlockChangeFlashPayload(pos.immutable()));
        }
    }

    // ------------------------------------------------------------------
    // Per-tick rate limit — counter resets every server tick
    // ------------------------------------------------------------------

    private static final WeakHashMap<ServerPlayer, Integer> emittedThisTick = new WeakHashMap<>();

    /**
     * This must run once per server tick. Without it, a player's budget runs out after 64 payloads
     * and never refills.
     */
    public static synchronized void onServerTick() {
        emittedThisTick.clear();
    }

    // ------------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------------

    /** Euclidean distance in blocks between a player and a block change. */
    public static final double TRACK_RADIUS = 32.0;

    /** Per-player, per-tick payload budget. */
    public static final int MAX_PER_TICK = 64;
}
