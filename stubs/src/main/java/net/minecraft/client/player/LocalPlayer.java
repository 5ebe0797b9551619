// Stand-in for the game's local player (not part of the mod): the client's player, moved by its keyboard input.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

public class LocalPlayer extends Player {
    public ClientInput input;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.input = new KeyboardInput(minecraft.options);
    }

    /**
     * One tick of walking: the movement keys move the player along its yaw, 0.2 block a tick. While
     * isStayingOnGroundSurface() and standing on a block, a step that would leave the blocks
     * underfoot is cut back, per axis. No gravity, jumping or collisions.
     */
    public void aiStep() {
        int f = (input.up ? 1 : 0) - (input.down ? 1 : 0), s = (input.left ? 1 : 0) - (input.right ? 1 : 0);
        if (f == 0 && s == 0) return;
        double yaw = Math.toRadians(getYRot());
        double dx = (s * Math.cos(yaw) - f * Math.sin(yaw)) * 0.2, dz = (f * Math.cos(yaw) + s * Math.sin(yaw)) * 0.2;
        if (isStayingOnGroundSurface() && standsOn(0, 0)) {
            if (!standsOn(dx, 0)) dx = 0;
            if (!standsOn(0, dz)) dz = 0;
            if (!standsOn(dx, dz)) dx = dz = 0;
        }
        setPos(getX() + dx, getY(), getZ() + dz);
    }

    private boolean standsOn(double dx, double dz) {
        BlockState below = level.getBlockState(BlockPos.containing(getX() + dx, getY() - 0.01, getZ() + dz));
        // Ground here is any non-air block without fluid; the game tests collision shapes instead.
        return !below.isAir() && below.getFluidState().isEmpty();
    }
}
