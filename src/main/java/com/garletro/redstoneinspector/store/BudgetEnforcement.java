package com.garletro.redstoneinspector.store;

import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Hard-limit budget enforcement. Registers a {@link UseBlockCallback}
 * that rejects placement when the target cell sits inside an attached region
 * whose budget template has {@code hardLimit == true} AND where the placed
 * item is over its budget.
 *
 * <p>Performance bounds:
 * <ul>
 *   <li>The tally is computed only for regions the player is currently placing
 *       inside. We never scan the level.</li>
 *   <li>Tally volume is capped at {@value #VOLUME_CAP} cells; larger regions
 *       are not enforced.</li>
 * </ul>
 *
 * <p>Soft-limit placements never block. Players placing items that aren't in
 * any region or have no budget template pass through untouched.
 */
public final class BudgetEnforcement {

    /** Maximum bbox volume that we'll fully tally synchronously. */
    public static final long VOLUME_CAP = 32_768L;

    private BudgetEnforcement() {}

    public static void register() {
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            // Only the server decides. The client-side callback always passes.
            if (world.isClientSide()) return InteractionResult.PASS;
            if (!(world instanceof ServerLevel sl)) return InteractionResult.PASS;

            ItemStack held = player.getItemInHand(hand);
            Item item = held.getItem();
            // Only block items can fill a cell, so every other item passes untouched.
            if (!(item instanceof BlockItem blockItem)) return InteractionResult.PASS;

            // Determine the *would-be* placement position. For UseBlockCallback,
            // `hit.getBlockPos()` is the cell clicked; if that cell isn't
            // replaceable, the placement lands in `hit.getDirection()` instead.
            BlockPos placePos = resolvePlacePos(hit, sl);
            // resolvePlacePos returns null only when the hit itself is null.
            if (placePos == null) return InteractionResult.PASS;

            BudgetTemplateStore store = BudgetTemplateStore.get(sl);
            // Cheap exit before any region lookup when no template is attached anywhere.
            if (store.attachments().isEmpty()) return InteractionResult.PASS;

            RegionLabelStore rstore = RegionLabelStore.get(sl);
            Identifier itemId = BuiltInRegistries.ITEM.getKey(blockItem);
            if (itemId == null) return InteractionResult.PASS;

            for (var e : store.attachments().entrySet()) {
                UUID regionId = e.getKey();
                RegionData region = rstore.get(regionId).orElse(null);
                // An attachment can name a region that RegionLabelStore no longer holds. Such
                // attachments are ignored.
                if (region == null) continue;
                if (!containsCell(region.bbox(), placePos)) continue;

                BudgetTemplate tpl = store.get(e.getValue()).orElse(null);
                if (tpl == null || !tpl.hardLimit()) continue;

                Integer budget = tpl.items().get(itemId);
                if (budget == null) continue; // item not budgeted by this template

                AABB bb = region.bbox();
                // Volume comes from rounded edge lengths. A 16×8×16 box is 2048 cells, well under
                // the 32768 cap; anything larger is not enforced.
                long volume = Math.round(bb.maxX - bb.minX)
                    * Math.round(bb.maxY - bb.minY)
                    * Math.round(bb.maxZ - bb.minZ);
                if (volume > VOLUME_CAP) continue; // truncation policy: skip enforcement

                Map<Identifier, Integer> tally = BudgetTemplateStore.tally(sl, bb, tpl.items());
                int current = tally.getOrDefault(itemId, 0);
                // The tally counts blocks already in the region, so the new block would be number
                // current + 1. With a budget of 10 and 10 already placed, the placement fails. A
                // budget of 0 rejects every placement.
                if (current + 1 > budget) {
                    if (player instanceof ServerPlayer sp) {
                        sp.sendSystemMessage(Component.translatable(
                            "redstone_inspector.budget.enforce.rejected",
                            itemNameOrPath(itemId), current, budget));
                    }
                    // The first over-budget region cancels the placement, and the remaining
                    // attachments are not checked.
                    return InteractionResult.FAIL;
                }
            }

            return InteractionResult.PASS;
        });
    }

    /**
     * Compute the cell BlockItem-place would attempt to fill: if the clicked
     * block is replaceable, place there; otherwise place in the offset
     * direction. Approximated here without instantiating a
     * {@code BlockPlaceContext}.
     */
    private static BlockPos resolvePlacePos(BlockHitResult hit, ServerLevel sl) {
        if (hit == null) return null;
        BlockPos hitPos = hit.getBlockPos();
        // A replaceable clicked block is overwritten in place, so the placement lands in the
        // clicked cell.
        if (sl.getBlockState(hitPos).canBeReplaced()) return hitPos;
        Direction face = hit.getDirection();
        return hitPos.relative(face);
    }

    private static boolean containsCell(AABB bbox, BlockPos pos) {
        // Bounds are widened to whole cells, with max exclusive. This matches the cell range
        // walked by BudgetTemplateStore.tally.
        return pos.getX() >= Math.floor(bbox.minX) && pos.getX() < Math.ceil(bbox.maxX)
            && pos.getY() >= Math.floor(bbox.minY) && pos.getY() < Math.ceil(bbox.maxY)
            && pos.getZ() >= Math.floor(bbox.minZ) && pos.getZ() < Math.ceil(bbox.maxZ);
    }

    private static String itemNameOrPath(Identifier id) {
        Item item = BuiltInRegistries.ITEM.getValue(id);
        // Falls back to the raw id string when the id resolves to no item.
        return item == null ? id.toString() : Component.translatable(item.getDescriptionId()).getString();
    }
}
