// Stand-in for the game's chunk position (not part of the mod): only what the mod calls.
package net.minecraft.world.level;

public class ChunkPos {
    public static long pack(int x, int z) {
        return (x & 0xFFFFFFFFL) | ((z & 0xFFFFFFFFL) << 32);
    }

    public static int getX(long packed) {
        return (int) packed;
    }

    public static int getZ(long packed) {
        return (int) (packed >>> 32);
    }
}
