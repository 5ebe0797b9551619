/*
 * Two x-ray modes with wrap-around cycling; fromOrdinal maps any out-of-range ordinal, such as -1
 * or 2, to LINE.
 */
package com.garletro.redstoneinspector.xray;

public enum XrayMode {
    LINE,
    RADIUS;

    public XrayMode next() {
        XrayMode[] vs = values();
        return vs[(ordinal() + 1) % vs.length];
    }

    public static XrayMode fromOrdinal(int o) {
        XrayMode[] vs = values();
        if (o < 0 || o >= vs.length) return LINE;
        return vs[o];
    }
}
