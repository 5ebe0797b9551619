// Stand-in for the game's server-side game mode (not part of the mod): block breaking and block/item use.
package net.minecraft.server.level;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    protected ServerPlayer player;
    protected ServerLevel level;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
        this.level = player.serverLevel();
    }

    public void setLevel(ServerLevel level) {
        this.level = level;
    }

    /** The server's block-breaking path (mixin target): Fabric BEFORE, removal, drop, AFTER. */
    public boolean destroyBlock(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        BlockEntity be = level.getBlockEntity(pos);
        // Unlike the game, there is no check for adventure mode, spectators or game-master blocks
        // before the block is removed.
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, be)) return false;
        if (!level.removeBlock(pos, false)) return false;
        // The drop is always one of the block's own item; the game uses loot tables, so tools,
        // enchantments and blocks with other drops change the result.
        Item drop = state.getBlock().asItem();
        if (!player.isCreative() && drop != Items.AIR) {
            level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, new ItemStack(drop)));
        }
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, state, be);
        return true;
    }

    /** Right-click on a block: Fabric UseBlockCallback, then the block, then the held item. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        InteractionResult r = UseBlockCallback.EVENT.invoker().interact(player, level, hand, hit);
        return r != InteractionResult.PASS ? r : useBlockThenItem(player, level, stack, hand, hit);
    }

    /** The block's use, then the held item's; the client runs it too before its packet goes. */
    public static InteractionResult useBlockThenItem(Player player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockState state = level.getBlockState(hit.getBlockPos());
        // sneaking with something in a hand skips the block and goes straight to the item
        boolean bypass = player.isSecondaryUseActive() && !(player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty());
        if (!bypass) {
            InteractionResult r = state.useItemOn(stack, level, player, hand, hit);
            if (r.consumesAction()) return r;
            // A PASS from the block also falls through to useWithoutItem here, while the game does
            // so only on TRY_WITH_EMPTY_HAND.
            if ((r == InteractionResult.PASS || r == InteractionResult.TRY_WITH_EMPTY_HAND) && hand == InteractionHand.MAIN_HAND) {
                r = state.useWithoutItem(level, player, hit);
                if (r.consumesAction()) return r;
            }
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        return stack.useOn(new UseOnContext(player, hand, hit));
    }
}
