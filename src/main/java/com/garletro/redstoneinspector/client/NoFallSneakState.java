/*
 * Volatile on/off flag, off at start, flipped by NoFallSneakHotkey.
 */
package com.garletro.redstoneinspector.client;

public final class NoFallSneakState {
    private NoFallSneakState() {
    }

    public static volatile boolean enabled = false;
}
