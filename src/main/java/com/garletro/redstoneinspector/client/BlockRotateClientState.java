package com.garletro.redstoneinspector.client;

/**
 * Toggle for the rotate-block mode. Off by default.
 */
public final class BlockRotateClientState {
    private BlockRotateClientState() {}

    /**
     * Written by the hotkey and hub toggle, and read from the attack callback.
     */
    public static volatile boolean rotateMode = false;
}
