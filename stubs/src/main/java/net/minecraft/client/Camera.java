// Stand-in for the game's camera (not part of the mod): sits at the local player's eyes, facing its look.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private Entity entity() {
        return Minecraft.getInstance().player;
    }

    public Vec3 position() {
        Entity e = entity();
        return e == null ? new Vec3(0, 0, 0) : e.getEyePosition();
    }

    /** Turns the camera's -Z axis onto the player's look direction. */
    public Quaternionf rotation() {
        Entity e = entity();
        float deg = (float) (Math.PI / 180);
        return e == null ? new Quaternionf()
            : new Quaternionf().rotationYXZ((float) Math.PI - e.getYRot() * deg, -e.getXRot() * deg, 0);
    }
}
