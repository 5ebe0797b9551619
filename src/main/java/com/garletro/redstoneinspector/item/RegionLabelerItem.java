package com.garletro.redstoneinspector.item;

import com.garletro.redstoneinspector.RedstoneInspectorRegistry;
import com.garletro.redstoneinspector.client.RegionLabelEditScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.AABB;

/**
 * Region-labeler staff. Using it on a block sets corner B of the stored
 * selection. If corner A is already set, the pair becomes an axis-aligned
 * box spanning {@code min(a,b)} (inclusive) to {@code max(a,b)+1}
 * (exclusive) on each axis, the region-edit screen opens and the
 * selection is reset.
 */
public class RegionLabelerItem extends Item {
    public RegionLabelerItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Player player = ctx.getPlayer();
        // A use without a player has no one to show the screen or message to, so it is passed on.
        if (player == null) return InteractionResult.PASS;
        ItemStack stack = ctx.getItemInHand();
        BlockPos pos = ctx.getClickedPos();

        RegionLabelerSelection sel = stack.getOrDefault(
            RedstoneInspectorRegistry.REGION_LABELER_SELECTION_COMPONENT,
            RegionLabelerSelection.EMPTY);
        // Corner A is read before the write below, so the box uses the selection as it was before
        // this click.
        BlockPos a = sel.cornerA();

        RegionLabelerSelection next = sel.withB(pos);

        if (ctx.getLevel().isClientSide()) {
            // Stored on the client only, where corner A is set too: a copy on the server's stack
            // would come back with the next inventory sync and undo the reset below.
            stack.set(RedstoneInspectorRegistry.REGION_LABELER_SELECTION_COMPONENT, next);
            if (a != null) {
                // Example: A=(5,64,-3) and a click at (2,66,-3) give min (2,64,-3) and max
                // (6,67,-2), a 4x3x1 block box.
                AABB bbox = new AABB(
                    Math.min(a.getX(), pos.getX()),
                    Math.min(a.getY(), pos.getY()),
                    Math.min(a.getZ(), pos.getZ()),
                    Math.max(a.getX(), pos.getX()) + 1,
                    Math.max(a.getY(), pos.getY()) + 1,
                    Math.max(a.getZ(), pos.getZ()) + 1);
                Minecraft.getInstance().setScreen(
                    new RegionLabelEditScreen(bbox, player.getGameProfile().name()));
                // Reset for the next session.
                stack.set(RedstoneInspectorRegistry.REGION_LABELER_SELECTION_COMPONENT,
                    RegionLabelerSelection.EMPTY);
            } else {
                player.sendOverlayMessage(Component.translatable(
                    "redstone_inspector.regions.corner_b_set",
                    pos.getX() + ", " + pos.getY() + ", " + pos.getZ()));
            }
        }
        // SUCCESS on both sides, even when only a corner was stored.
        return InteractionResult.SUCCESS;
    }
}
