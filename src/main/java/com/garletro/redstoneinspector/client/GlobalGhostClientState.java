package com.garletro.redstoneinspector.client;

/**
 * Tiny client-side state holder for the Global Ghost mode. The fields
 * are volatile so writes are visible to every reader; no ordering is
 * needed, just visibility.
 */
public final class GlobalGhostClientState {

    /** Maximum render radius. */
    public static final int MAX_RADIUS = 16;

    /** Default render radius. */
    public static final int DEFAULT_RADIUS = 12;

    private GlobalGhostClientState() {}


    /** Visibility flag for the render loop. Default off. */
    public static volatile boolean enabled = false;

    /** Whether regions are kept. Default on. */
    public static volatile boolean keepRegions = true;

    /** Active render radius. Default 12; clamp with
     *  {@link #clampRadius(int)} to 2..{@link #MAX_RADIUS}. */
    public static volatile int radius = DEFAULT_RADIUS;

    /**
     * Bounds to 2..MAX_RADIUS: 0 gives 2, 20 gives 16, 12 is unchanged. Writes to radius are not
     * clamped unless the caller applies this.
     */
    public static int clampRadius(int r) {
        return Math.max(2, Math.min(r, MAX_RADIUS));
    }
}
