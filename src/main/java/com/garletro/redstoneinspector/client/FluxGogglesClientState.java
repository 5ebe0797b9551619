package com.garletro.redstoneinspector.client;

/**
 * Tiny client-side state holder for whether the FluxGoggles particle scan
 * is currently active. Default state: <b>disabled</b>.
 *
 * <p>Read by {@link FluxGogglesClient} during the periodic scan. Plain
 * volatile is fine — a simple flag, no ordering semantics.
 */
public final class FluxGogglesClientState {

    /**
     * Holds static state only; not instantiable.
     */
    private FluxGogglesClientState() {}


    /** Visibility toggle. Default off. Flipped by the hotkey or the
     *  toggle in the hub. */
    public static volatile boolean particlesEnabled = false;
}
