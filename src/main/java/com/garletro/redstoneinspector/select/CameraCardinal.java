package com.garletro.redstoneinspector.select;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/**
 * Snaps the player's current look direction onto the 6-axis cardinal frame
 * used by Select Mode bulk ops. Two layers:
 *  - {@link #forward(float)} / {@link #right(float)} — yaw-only, always
 *    horizontal.
 *  - {@link #forwardLook(Vec3)} / {@link #rightHorizontal(Vec3)} — full look
 *    vector. {@link #forwardLook(Vec3)} honors pitch so looking up/down snaps
 *    vertically; {@link #rightHorizontal(Vec3)} stays horizontal.
 */
public final class CameraCardinal {
    private CameraCardinal() {}

    /** Cardinal closest to the full 3D look vector.
     *  Looking up → UP, looking ahead horizontally → EAST/WEST/..., etc. */
    public static Direction forwardLook(Vec3 look) {
        double ax = Math.abs(look.x), ay = Math.abs(look.y), az = Math.abs(look.z);
        // Ties go to the vertical axis, then to X over Z. For example, (0.5, 0.5, 0.2) gives UP.
        if (ay >= ax && ay >= az) return look.y > 0 ? Direction.UP : Direction.DOWN;
        if (ax >= az) return look.x > 0 ? Direction.EAST : Direction.WEST;
        return look.z > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /** 90° clockwise of the horizontal part of the look vector —
     *  matches {@link #right(float)}'s convention. Always horizontal. */
    public static Direction rightHorizontal(Vec3 look) {
        double ax = Math.abs(look.x), az = Math.abs(look.z);
        // Pitch is ignored here. When x and z are both zero, fwd falls to WEST and the result is
        // NORTH.
        Direction fwd = ax >= az
            ? (look.x > 0 ? Direction.EAST : Direction.WEST)
            : (look.z > 0 ? Direction.SOUTH : Direction.NORTH);
        return rotateClockwise(fwd);
    }

    public static Direction forward(float yaw) {
        // Rounds yaw to whole degrees, then wraps into [-180, 180). For example, 359.6 rounds to
        // 360 and wraps to 0, which gives SOUTH.
        float y = Math.floorMod((int) Math.floor(yaw + 0.5f) + 180, 360) - 180; // [-180, 180)
        if (y >= -45 && y < 45) return Direction.SOUTH;
        if (y >= 45 && y < 135) return Direction.WEST;
        if (y >= -135 && y < -45) return Direction.EAST;
        return Direction.NORTH;
    }

    public static Direction right(float yaw) {
        return rotateClockwise(forward(yaw));
    }

    private static Direction rotateClockwise(Direction d) {
        return switch (d) {
            case SOUTH -> Direction.WEST;
            case WEST  -> Direction.NORTH;
            case NORTH -> Direction.EAST;
            case EAST  -> Direction.SOUTH;
            // UP and DOWN have no horizontal clockwise neighbor and are returned unchanged.
            default    -> d;
        };
    }
}
