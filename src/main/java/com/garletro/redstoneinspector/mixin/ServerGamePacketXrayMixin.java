package com.garletro.redstoneinspector.mixin;

import com.garletro.redstoneinspector.RedstoneInspectorMod;
import com.garletro.redstoneinspector.RedstoneInspectorRegistry;
import com.garletro.redstoneinspector.store.SignalTagStore;
import com.garletro.redstoneinspector.xray.RedstoneBlockFilter;
import com.garletro.redstoneinspector.xray.XrayMode;
import com.garletro.redstoneinspector.xray.XrayRaycast;
import com.garletro.redstoneinspector.xray.XrayServerState;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Redirects block interactions ({@code ServerboundPlayerActionPacket} for break/abort, and
 * {@code ServerboundUseItemOnPacket} for right-click actions) to the ray-peeled block when
 * the player wears the Flux Goggles, has Xray active, and has opted into interact-through-peel.
 *
 * <p>{@code ServerboundPlayerActionPacket} carries just a {@code BlockPos} + Direction, so its
 * {@code getPos()} call is redirected. {@code ServerboundUseItemOnPacket} embeds a full
 * {@code BlockHitResult}, so its {@code getHitResult()} call is redirected instead.</p>
 *
 * <p><strong>Scope guards:</strong> redirect fires only when ALL of:
 * <ul>
 *   <li>Player has {@link RedstoneInspectorRegistry#FLUX_GOGGLES_ITEM} in HEAD slot.</li>
 *   <li>Player's server-cached Xray state (via {@link XrayServerState#get(ServerPlayer)}) is active.</li>
 *   <li>{@code interactThroughPeel} opt-in flag is set.</li>
 *   <li>The peeled target is a hit and lies within reach.</li>
 * </ul>
 */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerGamePacketXrayMixin {

    /**
     * Filled in by vanilla for the connected player. shouldRedirect treats null as "no redirect",
     * and the helpers after it assume it is set.
     */
    @Shadow public ServerPlayer player;

    /** Left-click abort/break action. Returns the peeled target if conditions hold. */
    @Redirect(method = "handlePlayerAction",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/network/protocol/game/ServerboundPlayerActionPacket;getPos()Lnet/minecraft/core/BlockPos;"))
    private BlockPos redstoneInspector$redirectBreakPos(ServerboundPlayerActionPacket packet) {
        // getPos() is the very call being redirected, so calling it here returns the packet's own
        // position, not a peeled one.
        BlockPos vanilla = packet.getPos();
        // allowBlockItem is true, so breaking never falls back just because a block item is in the
        // main hand.
        return maybeRedirectPos(vanilla, true);
    }

    /** Right-click block-use. Returns a peeled hit result if conditions hold. */
    @Redirect(method = "handleUseItemOn",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/network/protocol/game/ServerboundUseItemOnPacket;getHitResult()Lnet/minecraft/world/phys/BlockHitResult;"))
    private BlockHitResult redstoneInspector$redirectUseHit(ServerboundUseItemOnPacket packet) {
        BlockHitResult vanilla = packet.getHitResult();
        // Same guard order as maybeRedirectPos, but without logging and without the block-item
        // check.
        if (!shouldRedirect()) {
            return vanilla;
        }
        BlockHitResult peeled = computeTarget();
        if (peeled.getType() == HitResult.Type.MISS) {
            return vanilla;
        }
        if (!withinReach(peeled.getBlockPos())) {
            return vanilla;
        }
        return peeled;
    }

    /**
     * With allowBlockItem false, holding a BlockItem in the main hand keeps the packet's position.
     */
    private BlockPos maybeRedirectPos(BlockPos vanilla, boolean allowBlockItem) {
        // Each early-return logs why the redirect passed through: block item held,
        // redirect disabled, peek MISS, or peeled block past reach distance.
        XrayServerState.State state = XrayServerState.get(player);
        if (!allowBlockItem && heldIsBlockItem()) {
            RedstoneInspectorMod.LOGGER.info(
                    "[xray-interact] skip: holding block item; vanilla={}", vanilla);
            return vanilla;
        }
        if (!shouldRedirect()) {
            RedstoneInspectorMod.LOGGER.info(
                    "[xray-interact] skip: shouldRedirect=false (active={}, interact={}, goggles={}); vanilla={}",
                    state.active(), state.interactThroughPeel(), gogglesWorn(), vanilla);
            return vanilla;
        }
        BlockHitResult peeled = computeTarget();
        if (peeled.getType() == HitResult.Type.MISS) {
            RedstoneInspectorMod.LOGGER.info(
                    "[xray-interact] skip: peek MISS; vanilla={}", vanilla);
            return vanilla;
        }
        BlockPos peeledPos = peeled.getBlockPos();
        if (!withinReach(peeledPos)) {
            RedstoneInspectorMod.LOGGER.info(
                    "[xray-interact] skip: peeled={} out of reach; vanilla={}", peeledPos, vanilla);
            return vanilla;
        }
        RedstoneInspectorMod.LOGGER.info(
                "[xray-interact] redirect: vanilla={} -> peeled={} (mode={}, depth={}, radius={})",
                vanilla, peeledPos, state.mode(), state.depth(), state.radius());
        return peeledPos;
    }

    /**
     * Compute the interact peek target. Radius mode uses the visibility-gated
     * {@link XrayRaycast#peekRadiusVisible}, keeping labelled blocks from the level's
     * {@link SignalTagStore} and the blocks {@link RedstoneBlockFilter} keeps visible; every
     * other mode peeks to the player's configured depth.
     */
    private BlockHitResult computeTarget() {
        XrayServerState.State state = XrayServerState.get(player);
        if (state.mode() == XrayMode.RADIUS) {
            // Off a ServerLevel the label predicate stays null and is passed to peekRadiusVisible
            // as is.
            ServerLevel level = player.level() instanceof ServerLevel l ? l : null;
            Predicate<BlockPos> labelled = level == null
                    ? null
                    : p -> SignalTagStore.get(level).get(p).isPresent()
                            || RedstoneBlockFilter.shouldKeepVisible(level, p, level.getBlockState(p));
            return XrayRaycast.peekRadiusVisible(player, state.radius(), labelled);
        }
        return XrayRaycast.peek(player, state.depth());
    }

    private boolean shouldRedirect() {
        if (player == null) return false;
        XrayServerState.State state = XrayServerState.get(player);
        if (!state.active()) {
            return false;
        }
        if (!state.interactThroughPeel()) {
            return false;
        }
        return gogglesWorn();
    }

    private boolean gogglesWorn() {
        ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        // Compares item identity only; stack size and components are ignored, and an empty head
        // slot never matches.
        return helmet.getItem() == RedstoneInspectorRegistry.FLUX_GOGGLES_ITEM;
    }

    private boolean heldIsBlockItem() {
        ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
        // Only the main hand counts; a block item in the off hand does not trigger the skip.
        return stack.getItem() instanceof BlockItem;
    }

    /**
     * Returns true if the peeled target sits inside the player's block-interaction reach (plus
     * one block of slack). When false, the redirect declines and vanilla targeting stands.
     */
    private boolean withinReach(BlockPos pos) {
        final double REACH_SLACK = 1.0;
        double slackReach = player.blockInteractionRange() + REACH_SLACK;
        // Distance runs from the eye to the block centre. Example: reach 4.5 plus 1 slack gives
        // 5.5, so 30.25 squared; a centre 5 blocks out (25) passes and one 6 out (36) fails.
        double dx = (pos.getX() + 0.5) - player.getX();
        double dy = (pos.getY() + 0.5) - player.getEyeY();
        double dz = (pos.getZ() + 0.5) - player.getZ();
        // Compared squared so no square root is needed.
        return (dx * dx + dy * dy + dz * dz) <= slackReach * slackReach;
    }
}
