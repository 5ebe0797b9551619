package com.garletro.redstoneinspector.client;

public final class LongReachClientState {
    /**
     * Flipped by LongReachHotkey.toggle and read elsewhere. It is volatile so other threads see
     * the latest value.
     */
    public static volatile boolean enabled = false;
    public static final double EXTRA_REACH = 16.0; // Extra blocks of reach while enabled.

    private LongReachClientState() {}
}
