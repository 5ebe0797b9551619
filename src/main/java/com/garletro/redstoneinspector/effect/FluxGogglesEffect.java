/*
 * Empty register hook that the initializer calls once; it registers nothing and holds no state.
 */
package com.garletro.redstoneinspector.effect;

/**
 * Hook for the Flux Goggles' worn effects, called once from the mod initializer. The goggles'
 * behaviour lives in their item properties and the client states, so nothing is registered here.
 */
public final class FluxGogglesEffect {
    private FluxGogglesEffect() {}

    public static void register() {
    }
}
