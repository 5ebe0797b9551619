package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.garletro.redstoneinspector.network.AirPlaceBlockPayload;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Air-placement hotkey: a single toggle that lets the player place blocks at positions in
 * mid-air. While enabled, right-clicks with a {@link BlockItem} that vanilla would not turn
 * into a placement are forwarded to the server as an {@link AirPlaceBlockPayload}.
 *
 * <h2>How it works</h2>
 *
 * <ol>
 *   <li><b>{@link UseItemCallback}</b> — fires when the user right-clicks with nothing
 *       targeted. The target is a fluid source block on the view ray if there is one,
 *       otherwise the block at the far end of the view ray at
 *       {@code player.blockInteractionRange()} blocks.</li>
 *   <li><b>{@link UseBlockCallback}</b> — fires when the user targets a real block but
 *       vanilla placement against it would fail. The target is the far end of the view ray,
 *       provided that position is replaceable.</li>
 * </ol>
 *
 * Both send the target together with a face derived from the look direction.
 */
public final class AirPlacementHotkey {
    private AirPlacementHotkey() {}

    /** Whether air placement is armed. Toggled by the hotkey or the hub. */
    public static volatile boolean enabled = false;

    private static KeyMapping keyMapping;

    public static void register() {
        // The key starts unbound, so the hotkey does nothing until the player binds it. The hub
        // toggle still works.
        keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.redstone_inspector.air_placement",
                InputConstants.Type.KEYSYM,
                InputConstants.UNKNOWN.getValue(),  // unbound by default
                KeybindCategories.GENERAL));
        // The key is polled at the end of every client tick, not through an input callback.
        ClientTickEvents.END_CLIENT_TICK.register(AirPlacementHotkey::onTick);
        // The hub flips the same flag as the hotkey, but shows no overlay message.
        HubToggleRegistry.register("key.redstone_inspector.air_placement",
                new HubToggleRegistry.Spec(
                        () -> enabled,
                        () -> true,
                        () -> enabled = !enabled));

        UseItemCallback.EVENT.register((player, world, hand) -> {
            if (!enabled) return InteractionResult.PASS;
            // Only the client side sends the payload. The server-side run of the callback always
            // passes.
            if (!world.isClientSide()) return InteractionResult.PASS;
            // Only block items are redirected; any other item keeps its normal use.
            if (!(player.getItemInHand(hand).getItem() instanceof BlockItem)) return InteractionResult.PASS;
            // A real target is handled by the use-block path; this branch covers the
            // no-target / mid-air case.
            Minecraft mc = Minecraft.getInstance();
            HitResult hit = mc.hitResult;
            // Any hit other than MISS passes, entity hits included, so this path only handles
            // clicks with nothing targeted.
            if (hit != null && hit.getType() != HitResult.Type.MISS) return InteractionResult.PASS;
            // Prefer a fluid source block along the view ray, since the normal hit result
            // ignores fluids. Fall back to the far end of the view ray.
            BlockPos target = fluidPickPos(player);
            if (target == null) target = projectedAirPos(player);
            if (target == null) return InteractionResult.PASS;
            // SUCCESS ends the use here, so vanilla's own item use does not also run.
            ClientPlayNetworking.send(new AirPlaceBlockPayload(target, dominantLookFace(player)));
            return InteractionResult.SUCCESS;
        });

        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            if (!enabled) return InteractionResult.PASS;
            if (!world.isClientSide()) return InteractionResult.PASS;
            if (!(player.getItemInHand(hand).getItem() instanceof BlockItem)) return InteractionResult.PASS;
            // If vanilla would have placed normally, leave it alone.
            BlockPlaceContext placeCtx =
                    new BlockPlaceContext(
                            new UseOnContext(player, hand, hit));
            // If the normal placement against the hit face would succeed, vanilla handles it
            // unchanged.
            if (placeCtx.canPlace()) return InteractionResult.PASS;
            BlockPos target = projectedAirPos(player);
            if (target == null) return InteractionResult.PASS;
            // Unlike the mid-air path, this one sends only when the far-end position is
            // replaceable.
            if (!world.getBlockState(target).canBeReplaced()) return InteractionResult.PASS;
            ClientPlayNetworking.send(new AirPlaceBlockPayload(target, dominantLookFace(player)));
            return InteractionResult.SUCCESS;
        });
    }

    /**
     * Clips the view ray within interaction range against block outlines and fluid source
     * blocks, and returns the position of the first block hit, or {@code null} if nothing
     * was hit.
     */
    static BlockPos fluidPickPos(Player player) {
        Vec3 eye = player.getEyePosition();
        // The end point is the eye plus the unit look vector times the interaction range.
        Vec3 end = eye.add(player.getLookAngle().scale(player.blockInteractionRange()));
        ClipContext ctx = new ClipContext(eye, end,
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.SOURCE_ONLY,  // only source fluids, not flowing ones
                player);
        BlockHitResult hit = player.level().clip(ctx);
        if (hit == null || hit.getType() != HitResult.Type.BLOCK) return null;
        return hit.getBlockPos();
    }

    /**
     * Projected target position by following the player's view ray to its far end (at
     * {@code player.blockInteractionRange()} blocks), regardless of whether it's air or solid.
     * Whether the position is replaceable is the caller's responsibility.
     *
     * @return the BlockPos containing the far end of the player's view ray
     */
    public static BlockPos projectedAirPos(Player player) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 end = eye.add(look.scale(player.blockInteractionRange()));
        // containing floors each coordinate, so an end point at x = -0.3 lands in block x = -1.
        return BlockPos.containing(end.x, end.y, end.z);
    }

    /**
     * Face opposite to the dominant axis of {@code player.getLookAngle()}, i.e. the face the
     * view ray would enter a block through. Used as the face for our payload.
     */
    private static Direction dominantLookFace(Player player) {
        Vec3 look = player.getLookAngle();
        double ax = Math.abs(look.x);
        double ay = Math.abs(look.y);
        double az = Math.abs(look.z);
        // The vertical axis wins ties, then X over Z.
        if (ay >= ax && ay >= az) return look.y > 0 ? Direction.DOWN : Direction.UP;
        // A ray heading toward +x enters through the west face.
        if (ax >= az) return look.x > 0 ? Direction.WEST : Direction.EAST;
        return look.z > 0 ? Direction.NORTH : Direction.SOUTH;
    }

    private static void onTick(Minecraft mc) {
        // Guards ticks that run before register has created the mapping.
        if (keyMapping == null) return;
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) return;

        boolean fired = false;
        while (ModifierKeybinds.consume(keyMapping)) fired = true;
        if (!fired) return;

        enabled = !enabled;
        player.sendOverlayMessage(Component.translatable(
                enabled ? "redstone_inspector.air_placement.on" : "redstone_inspector.air_placement.off"));
    }
}
