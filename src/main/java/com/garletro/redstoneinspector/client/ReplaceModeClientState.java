package com.garletro.redstoneinspector.client;

/**
 * Flux Replacer Replace-Mode flag. When {@link #enabled} is true, right-clicking a block with a
 * block item in the main hand sends a
 * {@link com.garletro.redstoneinspector.network.ReplaceBlockPayload} to the server instead of
 * placing the block. The flag lives client-side only.
 */
public final class ReplaceModeClientState {
    private ReplaceModeClientState() {}

    /**
     * Starts off on every launch and is never written to disk. It is volatile because it is read
     * from the use-block callback and flipped from the tick handler and the Hub toggle.
     */
    public static volatile boolean enabled = false;
}
