package com.garletro.redstoneinspector.store;

import com.garletro.redstoneinspector.RedstoneInspectorMod;
import com.garletro.redstoneinspector.network.ProbeSyncPayload;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Per-player server-side state for the redstone probe.
 *
 * <p>Tracks the (posA, posB) the client wants to watch, plus per-tick scan
 * sample data: last powered flag and block state at each position,
 * rising-edge counts, and the latency timer (A's rise → B's first state change).
 *
 * <p>Only reads the world — never changes blocks or triggers neighbor updates.
 */
public final class ProbeServerState {

    private ProbeServerState() {}

    /** Map from player UUID to the player's current probe state. */
    private static final ConcurrentHashMap<UUID, Record> RECORDS = new ConcurrentHashMap<>();

    /** Server-side probe state for one player. */
    private static final class Record {
        Optional<BlockPos> posA = Optional.empty();
        Optional<BlockPos> posB = Optional.empty();
        /** The dimension each position was set in; it is sampled only while the player is there. */
        ResourceKey<Level> levelA;
        ResourceKey<Level> levelB;
        boolean lastPoweredA = false;
        boolean lastPoweredB = false;
        /**
         * Null means not yet sampled.
         */
        BlockState lastStateA = null;
        BlockState lastStateB = null;
        int pulsesA = 0;
        int pulsesB = 0;
        /**
         * -1 means no latency has been measured since the last reset.
         */
        int latencyTicksFromA = -1;
        // Tracks when posA last rose, so the next posB state change closes the loop.
        long latencyTimerStartTick = -1L;
    }

    /** Set or clear one slot of the player's probe. */
    public static void set(ServerPlayer player, int slot, Optional<BlockPos> pos) {
        // A record is created lazily on the first set.
        Record r = RECORDS.computeIfAbsent(player.getUUID(), u -> new Record());
        // Slot 0 is A and slot 1 is B. Any other slot value changes no position but still resets
        // latency and resends.
        if (slot == 0) {
            r.posA = pos;
            r.levelA = player.level().dimension();
            // The new position starts as unpowered, so a block that is already powered counts one
            // rise on the next tick.
            r.lastPoweredA = false;
            r.lastStateA = null;
            r.pulsesA = 0;
        } else if (slot == 1) {
            r.posB = pos;
            r.levelB = player.level().dimension();
            r.lastPoweredB = false;
            r.lastStateB = null;
            r.pulsesB = 0;
        }
        // Changing either slot voids any latency measurement in progress, because a measurement
        // spans both positions.
        r.latencyTimerStartTick = -1L;
        r.latencyTicksFromA = -1;
        send(player, r);
    }

    /** Clear both slots and reset counters. */
    public static void clearAll(ServerPlayer player) {
        RECORDS.remove(player.getUUID());
        // An all-empty record is sent so the client drops both positions and zeroes its counters.
        send(player, new Record());
    }

    /** Discard a player's probe state (e.g. on logout). */
    public static void onDisconnect(ServerPlayer player) {
        // No payload is sent because the player is leaving.
        RECORDS.remove(player.getUUID());
    }

    /**
     * Per-tick scan. For each tracked player, sample both slots' powered
     * flags and block states. On rising edge at A, start the latency
     * timer. On any B state change after the timer starts, close the
     * timer and stamp the latency.
     */
    public static void onServerTick(MinecraftServer server) {
        // Avoids the player lookup entirely while nobody is probing.
        if (RECORDS.isEmpty()) return;
        long tick = server.getTickCount();
        for (var entry : RECORDS.entrySet()) {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            // A record whose player is not online is kept but skipped. It is only dropped by
            // onDisconnect or clearAll.
            if (player == null) continue;
            if (!(player.level() instanceof ServerLevel sl)) continue;
            Record r = entry.getValue();
            boolean dirty = false;

            if (r.posA.isPresent() && sl.dimension().equals(r.levelA)) {
                BlockPos posA = r.posA.get();
                boolean powered = sl.hasNeighborSignal(posA);
                BlockState st = sl.getBlockState(posA);
                // The first sample only seeds the stored state, so adding a probe is never
                // reported as a change.
                if (r.lastStateA == null) r.lastStateA = st;
                if (powered && !r.lastPoweredA) {
                    r.pulsesA++;
                    // Every rise at A restarts the timer, so latency is measured from the most
                    // recent rise.
                    r.latencyTimerStartTick = tick;
                    notify(player, posA, "redstone_inspector.probe.notify.power_rise_a", r.pulsesA);
                    dirty = true;
                } else if (!powered && r.lastPoweredA) {
                    notify(player, posA, "redstone_inspector.probe.notify.power_fall_a", r.pulsesA);
                    dirty = true;
                }
                if (!st.equals(r.lastStateA)) {
                    r.lastStateA = st; // no notification for state changes at A
                }
                r.lastPoweredA = powered;
            }

            if (r.posB.isPresent() && sl.dimension().equals(r.levelB)) {
                BlockPos posB = r.posB.get();
                boolean powered = sl.hasNeighborSignal(posB);
                BlockState st = sl.getBlockState(posB);
                if (r.lastStateB == null) r.lastStateB = st;
                if (powered && !r.lastPoweredB) {
                    r.pulsesB++;
                    notify(player, posB, "redstone_inspector.probe.notify.power_rise_b", r.pulsesB);
                    dirty = true;
                } else if (!powered && r.lastPoweredB) {
                    notify(player, posB, "redstone_inspector.probe.notify.power_fall_b", r.pulsesB);
                    dirty = true;
                }
                if (!st.equals(r.lastStateB)) {
                    // Only a block-state change at B closes the timer. A power flip at B with no
                    // state change does not.
                    if (r.latencyTimerStartTick >= 0) {
                        // Example: A rises at tick 100 and B's state changes at tick 104, giving a
                        // latency of 4 ticks (2.0 redstone ticks). A is sampled before B within a
                        // tick, so a change in the same tick gives 0.
                        r.latencyTicksFromA = (int) (tick - r.latencyTimerStartTick);
                        // The timer closes after one measurement. Later changes at B are ignored
                        // until A rises again.
                        r.latencyTimerStartTick = -1L;
                        notifyLatency(player, r.latencyTicksFromA);
                        dirty = true;
                    }
                    r.lastStateB = st;
                }
                r.lastPoweredB = powered;
            }

            // A payload is sent only on a transition, not every tick.
            if (dirty) send(player, r);
        }
    }

    private static void send(ServerPlayer player, Record r) {
        ServerPlayNetworking.send(player, new ProbeSyncPayload(
            r.posA, r.posB, r.pulsesA, r.pulsesB, r.latencyTicksFromA));
    }

    /**
     * Surface a power-rise / fall transition to the player as an overlay
     * message plus a soft note-block sound at the probed position.
     */
    private static void notify(ServerPlayer player, BlockPos pos, String key, int pulseCount) {
        player.sendOverlayMessage(Component.translatable(
            key, pulseCount, pos.getX(), pos.getY(), pos.getZ()));
        if (player.level() instanceof ServerLevel sl) {
            sl.playSound(null, pos,
                SoundEvents.NOTE_BLOCK_BIT.value(),
                SoundSource.PLAYERS, 0.4f, 1.6f);
        }
        RedstoneInspectorMod.LOGGER.debug(
            "[probe] {} @ {}", key, pos);
    }

    /**
     * Surface a measured latency to the player. Chat shows both raw
     * tick count and the redstone-tick equivalent (ticks / 2).
     */
    private static void notifyLatency(ServerPlayer player, int ticks) {
        // Dividing by 2.0 keeps half ticks. For example, 5 ticks shows as 2.5.
        double redstoneTicks = ticks / 2.0;
        player.sendSystemMessage(Component.translatable(
            "redstone_inspector.probe.notify.latency",
            ticks, String.format("%.1f", redstoneTicks)));
        if (player.level() instanceof ServerLevel sl) {
            sl.playSound(null, player.blockPosition(),
                SoundEvents.EXPERIENCE_ORB_PICKUP,
                SoundSource.PLAYERS, 0.6f, 1.2f);
        }
    }
}
