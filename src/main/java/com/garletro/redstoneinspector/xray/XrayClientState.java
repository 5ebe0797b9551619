/*
 * Holds the client's x-ray settings and latest results in static volatile fields, so a value
 * written on one thread is seen by readers on another. reset puts every field back to its initial
 * value.
 */
package com.garletro.redstoneinspector.xray;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;

public final class XrayClientState {
    private XrayClientState() {}

    public static volatile boolean active = false;
    public static volatile int depth = 0;
    public static volatile BlockHitResult currentTarget = null;
    public static volatile Set<BlockPos> peeledPositions = Set.of();

    public static volatile XrayMode mode = XrayMode.LINE;
    /**
     * Starts at 4, the same default that the server's INACTIVE state uses.
     */
    public static volatile int radius = XrayRaycast.DEFAULT_RADIUS;
    public static volatile boolean ghostMode = false;
    public static volatile boolean interactThroughPeel = false;

    public static void reset() {
        active = false;
        depth = 0;
        currentTarget = null;
        peeledPositions = Set.of();
        mode = XrayMode.LINE;
        radius = XrayRaycast.DEFAULT_RADIUS;
        ghostMode = false;
        interactThroughPeel = false;
    }
}
