/*
 * Holds the client's copy of the two probe positions, their pulse counts and the last latency,
 * read by the HUD and the world renderer. apply replaces all fields together and clear resets
 * them. Both are synchronized, but the getters are not, so a reader may mix fields from two
 * updates.
 */
package com.garletro.redstoneinspector.client;

import java.util.Optional;

import net.minecraft.core.BlockPos;

public final class ProbeClientState {
    private ProbeClientState() {
    }

    private static Optional<BlockPos> slotA = Optional.empty();
    private static Optional<BlockPos> slotB = Optional.empty();
    private static int pulsesA = 0;
    private static int pulsesB = 0;
    /**
     * -1 means no latency measured; the HUD hides its latency line for any negative value.
     */
    private static int lastLatencyTicks = -1;

    /**
     * Stores the values as given, with no range check.
     */
    public static synchronized void apply(
            Optional<BlockPos> a,
            Optional<BlockPos> b,
            int pa,
            int pb,
            int latency) {
        slotA = a;
        slotB = b;
        pulsesA = pa;
        pulsesB = pb;
        lastLatencyTicks = latency;
    }

    public static synchronized void clear() {
        slotA = Optional.empty();
        slotB = Optional.empty();
        pulsesA = 0;
        pulsesB = 0;
        lastLatencyTicks = -1;
    }

    public static Optional<BlockPos> slotA() {
        return slotA;
    }

    public static Optional<BlockPos> slotB() {
        return slotB;
    }

    public static int pulsesA() {
        return pulsesA;
    }

    public static int pulsesB() {
        return pulsesB;
    }

    public static int lastLatencyTicks() {
        return lastLatencyTicks;
    }
}
