// Stand-in for the game's UV pair (not part of the mod): only what the mod calls.
package net.minecraft.client.model.geom.builders;

public final class UVPair {
    private UVPair() {}

    /** u in the high 32 bits, v in the low 32 bits, both as raw float bits. */
    public static long pack(float u, float v) {
        return (long) Float.floatToRawIntBits(u) << 32 | Float.floatToRawIntBits(v) & 0xFFFFFFFFL;
    }

    public static float unpackU(long packed) {
        return Float.intBitsToFloat((int) (packed >>> 32));
    }

    public static float unpackV(long packed) {
        return Float.intBitsToFloat((int) packed);
    }
}
