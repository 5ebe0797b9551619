// Stand-in for the game's RandomSource (not part of the mod): a seeded random.
package net.minecraft.util;

import java.util.Random;

/**
 * Minecraft's RandomSource is an interface; here it is a java.util.Random subclass.
 */
public class RandomSource extends Random {
    private RandomSource(long seed) {
        super(seed);
    }

    public static RandomSource create(long seed) {
        return new RandomSource(seed);
    }
}
