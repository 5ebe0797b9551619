package com.garletro.redstoneinspector.store;

import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Server-side block-edit gate driven by per-region locks.
 *
 * <p>Inside a locked region, only the owner (the uuid stored in {@link RegionLockStore})
 * or a player with gamemaster command permission may place or break blocks. The check
 * covers both BlockItem usage and block breaks. Denied actions send the translatable
 * {@code redstone_inspector.lock.blocked} system message to the player.
 */
public final class RegionLockEnforcement {

    private RegionLockEnforcement() {}

    public static void register() {
        // Block-break path.
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
            // Only the server decides; the client side is let through so the server's answer
            // governs.
            if (world.isClientSide()) return true;
            if (!(world instanceof ServerLevel sl)) return true;
            if (!(player instanceof ServerPlayer sp)) return true;
            if (isAllowed(sp, sl, pos)) return true;
            sp.sendSystemMessage(Component.translatable("redstone_inspector.lock.blocked"));
            // Returning false cancels the break.
            return false;
        });

        // Block-place path: only uses with a BlockItem in hand are checked; every other
        // interaction passes through.
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            if (world.isClientSide()) return InteractionResult.PASS;
            if (!(world instanceof ServerLevel sl)) return InteractionResult.PASS;
            if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
            if (!(player.getItemInHand(hand).getItem() instanceof BlockItem)) return InteractionResult.PASS;
            BlockPos placePos = resolvePlacePos(hit, sl);
            // Null only when there is no hit result, and then nothing is blocked.
            if (placePos == null) return InteractionResult.PASS;
            if (isAllowed(sp, sl, placePos)) return InteractionResult.PASS;
            sp.sendSystemMessage(Component.translatable("redstone_inspector.lock.blocked"));
            // FAIL stops the use. PASS hands the event on to other handlers and vanilla behaviour.
            return InteractionResult.FAIL;
        });
    }

    /**
     * @return true unless {@code pos} lies inside a locked region that the player doesn't
     * own and isn't an op. Returns true when the lock store is empty (the common case).
     */
    private static boolean isAllowed(ServerPlayer sp, ServerLevel sl, BlockPos pos) {
        RegionLockStore lockStore = RegionLockStore.get(sl);
        // Skips loading the label store when nothing is locked.
        if (lockStore.entries().isEmpty()) return true;
        RegionLabelStore rstore = RegionLabelStore.get(sl);
        // Evaluated once; an op passes every lock.
        boolean op = sp.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
        UUID actor = sp.getUUID();
        for (Map.Entry<UUID, UUID> e : lockStore.entries().entrySet()) {
            UUID regionId = e.getKey();
            UUID owner = e.getValue();
            RegionData region = rstore.get(regionId).orElse(null);
            // Locks whose region no longer exists are ignored.
            if (region == null) continue;
            if (!containsCell(region.bbox(), pos)) continue;
            // Where locked regions overlap, the player must own every one containing pos. Any lock
            // held by someone else denies.
            if (op || actor.equals(owner)) continue;
            return false;
        }
        return true;
    }

    /**
     * Resolves the cell where a BlockItem click will place a block: clicking a replaceable
     * block places into that cell; otherwise the placement lands on the neighbour cell
     * adjacent to the clicked face.
     */
    private static BlockPos resolvePlacePos(BlockHitResult hit, ServerLevel sl) {
        if (hit == null) return null;
        BlockPos hitPos = hit.getBlockPos();
        // Clicking a replaceable block such as tall grass places into that same cell.
        if (sl.getBlockState(hitPos).canBeReplaced()) return hitPos;
        Direction face = hit.getDirection();
        return hitPos.relative(face);
    }

    /**
     * Cell-coordinate containment: a block counts as inside if its integer block
     * coordinates fall within the floor/ceil'd bbox bounds.
     */
    private static boolean containsCell(AABB bbox, BlockPos pos) {
        // Bounds are half-open: minX 2.5 and maxX 5.0 cover cells x = 2, 3, 4. A box whose min
        // equals its max on an integer contains no cell. RegionStatsEngine.scan uses the same cell
        // rule.
        return pos.getX() >= Math.floor(bbox.minX) && pos.getX() < Math.ceil(bbox.maxX)
            && pos.getY() >= Math.floor(bbox.minY) && pos.getY() < Math.ceil(bbox.maxY)
            && pos.getZ() >= Math.floor(bbox.minZ) && pos.getZ() < Math.ceil(bbox.maxZ);
    }
}
