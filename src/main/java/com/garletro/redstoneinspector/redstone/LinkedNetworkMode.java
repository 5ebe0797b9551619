/*
 * Lists two linked-network modes; fromOrdinal maps any out-of-range ordinal, negative or too
 * large, to ADJACENCY.
 */
package com.garletro.redstoneinspector.redstone;

public enum LinkedNetworkMode {
    ADJACENCY,
    LOGIC;

    public static LinkedNetworkMode fromOrdinal(int o) {
        LinkedNetworkMode[] vals = values();
        if (o < 0 || o >= vals.length) return ADJACENCY;
        return vals[o];
    }
}
