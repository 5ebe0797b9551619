/*
 * Stores each player's x-ray settings on the server in a concurrent map keyed by UUID. set applies
 * the same limits as XrayRaycast (depth 0..8, radius 1..8, and LINE for a null mode) and replaces
 * any earlier entry. get returns INACTIVE for a player with no entry, and clear removes the entry
 * so get falls back to INACTIVE.
 */
package com.garletro.redstoneinspector.xray;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

public final class XrayServerState {
    private XrayServerState() {}

    public record State(boolean active, int depth, XrayMode mode, int radius, boolean interactThroughPeel) {
        public static final State INACTIVE = new State(false, 0, XrayMode.LINE, XrayRaycast.DEFAULT_RADIUS, false);
    }

    private static final ConcurrentHashMap<UUID, State> STATES = new ConcurrentHashMap<>();

    public static void set(ServerPlayer player, boolean active, int depth, XrayMode mode, int radius, boolean interactThroughPeel) {
        int clampedDepth = Math.max(0, Math.min(depth, XrayRaycast.MAX_DEPTH));
        int clampedRadius = XrayRaycast.clampRadius(radius);
        XrayMode m = mode == null ? XrayMode.LINE : mode;
        STATES.put(player.getUUID(), new State(active, clampedDepth, m, clampedRadius, interactThroughPeel));
    }

    public static State get(ServerPlayer player) {
        return STATES.getOrDefault(player.getUUID(), State.INACTIVE);
    }

    public static void clear(ServerPlayer player) {
        STATES.remove(player.getUUID());
    }
}
