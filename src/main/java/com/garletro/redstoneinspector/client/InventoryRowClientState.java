package com.garletro.redstoneinspector.client;

/**
 * Client-only state for {@link InventoryRowHotkey}. Holds which row the client
 * wants mirrored on the HUD. {@code 0} = no row shown (default).
 */
public final class InventoryRowClientState {
    private InventoryRowClientState() {}

    /** Currently displayed inventory row: 1 = top, 2 = middle, 3 = row above hotbar. 0 = off. */
    public static volatile int visibleRowIndex = 0;

    /** Advance to the next row, wrapping {@code 0 → 1 → 2 → 3 → 0}. Returns the new value. */
    public static int cycleNext() {
        // From 3, (3 + 1) % 4 = 0, so the cycle returns to off.
        visibleRowIndex = (visibleRowIndex + 1) % 4;
        return visibleRowIndex;
    }
}
