package com.garletro.redstoneinspector.item;

import com.garletro.redstoneinspector.network.SignalTagOpenScreenPayload;
import com.garletro.redstoneinspector.store.LabelData;
import com.garletro.redstoneinspector.store.SignalTagStore;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Per-block signal-tag editor. Right-click a block to open the signal-tag
 * edit screen on the client, seeded with the existing tag (if any).
 *
 * Shift-right-click clears the existing tag without opening the screen.
 */
public class SignalLabelerItem extends Item {
    public SignalLabelerItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        // The client reports SUCCESS without acting; the store is read and the screen requested
        // only on the server.
        if (ctx.getLevel().isClientSide()) return InteractionResult.SUCCESS;
        // Guards the casts; a use without a server level or server player does nothing.
        if (!(ctx.getLevel() instanceof ServerLevel sl)) return InteractionResult.PASS;
        if (!(ctx.getPlayer() instanceof ServerPlayer sp)) return InteractionResult.PASS;
        BlockPos pos = ctx.getClickedPos();
        SignalTagStore store = SignalTagStore.get(sl);
        // Shift-use removes the tag and returns before any packet is sent, so no screen opens.
        if (sp.isShiftKeyDown()) {
            store.remove(sl, pos);
            return InteractionResult.CONSUME;
        }
        // Open the edit screen on the client: ship the current tag (if any)
        // as the screen's seed.
        LabelData seed = store.get(pos).orElseGet(LabelData::empty);
        // Sent only to the clicking player.
        ServerPlayNetworking.send(sp, new SignalTagOpenScreenPayload(pos, seed));
        return InteractionResult.CONSUME;
    }
}
