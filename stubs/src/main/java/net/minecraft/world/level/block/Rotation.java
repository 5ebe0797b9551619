// Stand-in for the game's block rotation (not part of the mod): quarter turns around the Y axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    /** Rotates a horizontal direction; up and down stay as they are. */
    public Direction rotate(Direction d) {
        if (d.getAxis() == Direction.Axis.Y) return d;
        for (int i = 0; i < ordinal(); i++) d = d.getClockWise();
        return d;
    }

    /** Rotates a 16-step rotation value (as on signs and heads). */
    public int rotate(int value, int steps) {
        return Math.floorMod(value + ordinal() * steps / 4, steps);
    }
}
