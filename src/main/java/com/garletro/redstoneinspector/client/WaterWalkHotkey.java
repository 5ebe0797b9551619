package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;

/**
 * "Walk on water" hotkey (client-only).
 *
 * <p>Press the bound key to enter / leave a water-surface hover state.
 * While enabled, if the player's feet are inside a water block near its surface,
 * the player's Y is snapped to the surface so they rest on top of the water and
 * move horizontally as if on solid ground. Holding shift or flying skips the snap.
 *
 * <p>No keybind is set by default; the user binds one in the Controls screen.
 */
public final class WaterWalkHotkey {
    private WaterWalkHotkey() {}

    /** Toggled flag. */
    public static volatile boolean enabled = false;

    private static KeyMapping keyMapping;

    public static void register() {
        keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.water_walk",
                InputConstants.Type.KEYSYM,
                InputConstants.UNKNOWN.getValue(),
                KeybindCategories.GENERAL));
        ClientTickEvents.END_CLIENT_TICK.register(WaterWalkHotkey::onTick);

        HubToggleRegistry.register("key.redstone_inspector.water_walk",
            new HubToggleRegistry.Spec(
                () -> enabled,
                () -> true,
                () -> enabled = !enabled
            ));
    }

    /**
     * Runs at the end of each client tick, after that tick's movement, so the snap decides the
     * position the next tick starts from.
     */
    private static void onTick(Minecraft mc) {
        if (keyMapping == null) return;
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) return;

        boolean fired = false;
        while (ModifierKeybinds.consume(keyMapping)) fired = true;
        if (fired) {
            enabled = !enabled;
            player.sendOverlayMessage(Component.translatable(
                    enabled ? "redstone_inspector.water_walk.on"
                            : "redstone_inspector.water_walk.off"));
        }

        // The key toggle above still runs while disabled; only the snap is skipped.
        if (!enabled) return;
        if (player.isShiftKeyDown()) return;     // shift = "submerge intent"; cheap escape
        if (player.getAbilities().flying) return; // don't fight with creative-flight

        Vec3 pos = player.position();
        // The block containing the feet. If the player already stands above the water, this block
        // holds no fluid and nothing is snapped.
        BlockPos feet = BlockPos.containing(pos.x, pos.y, pos.z);
        FluidState fs = mc.level.getFluidState(feet);
        if (fs.isEmpty()) return;
        Fluid fluid = fs.getType();
        // Only water, source or flowing, is walkable; lava and other fluids are left alone.
        if (fluid != Fluids.WATER && fluid != Fluids.FLOWING_WATER) return;
        // With more fluid above, the feet are inside a column and its surface is higher up.
        if (!mc.level.getFluidState(feet.above()).isEmpty()) return;

        // Snap player Y so feet sit on the water surface. getOwnHeight() is the
        // fraction of the block the fluid occupies, so the surface of the block
        // at the feet is feet.y + height.
        float h = fs.getOwnHeight();
        // Example: feet block y=62 with height 0.5 gives surfaceY 62.5. With pos.y 62.2, dy is
        // 0.3, so the player is lifted to 62.5.
        double surfaceY = feet.getY() + h;
        // Only snap if the gap is small (the player is near the surface, not in
        // the middle of a deep water column).
        double dy = surfaceY - pos.y;
        if (dy < -0.6 || dy > 0.6) return;  // far below or far above: skip

        // Position the feet AT the surface; clear downward velocity to eliminate
        // any residual fall motion that would push the player into the block.
        player.setPos(pos.x, surfaceY, pos.z);
        Vec3 v = player.getDeltaMovement();
        // Only downward velocity is cleared, so a jump's upward motion is kept.
        if (v.y < 0) player.setDeltaMovement(v.x, 0, v.z);
        // Marking the player on ground and resetting fallDistance lets them walk normally and
        // keeps falls from building up damage while hovering.
        player.setOnGround(true);
        player.fallDistance = 0f;
    }
}
