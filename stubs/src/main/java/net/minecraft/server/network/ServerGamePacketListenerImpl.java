// Stand-in for the game's server-side play connection (not part of the mod): the player's break/use/command packets.
package net.minecraft.server.network;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    private final MinecraftServer server;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** Left click: creative breaks on START, survival when the client reports STOP (done breaking). */
    public void handlePlayerAction(ServerboundPlayerActionPacket packet) {
        BlockPos pos = packet.getPos();
        if (!inReach(pos)) return;
        switch (packet.getAction()) {
            case START_DESTROY_BLOCK -> {
                InteractionResult r = AttackBlockCallback.EVENT.invoker().interact(
                        player, player.serverLevel(), InteractionHand.MAIN_HAND, pos, packet.getDirection());
                if (r == InteractionResult.PASS && player.isCreative()) player.gameMode.destroyBlock(pos);
            }
            case STOP_DESTROY_BLOCK -> {
                // Survival breaks on STOP with no check of how long the block was mined, unlike
                // the game, which compares the mining progress.
                if (!player.isCreative()) player.gameMode.destroyBlock(pos);
            }
        }
    }

    /** Right click on a block. */
    public void handleUseItemOn(ServerboundUseItemOnPacket packet) {
        InteractionHand hand = packet.getHand();
        BlockHitResult hit = packet.getHitResult();
        if (!inReach(hit.getBlockPos())) return;
        player.gameMode.useItemOn(player, player.level(), player.getItemInHand(hand), hand, hit);
        // the game answers with the clicked block and the one at its face, undoing a client's wrong guess
        ServerLevel level = player.serverLevel();
        for (BlockPos p : new BlockPos[] {hit.getBlockPos(), hit.getBlockPos().relative(hit.getDirection())}) {
            BlockState state = level.getBlockState(p);
            level.sendBlockUpdated(p, state, state, 3);
        }
    }

    /** A command typed by the player (without the slash). */
    public void handleChatCommand(String command) {
        server.runCommand(player, command);
    }

    // the game's rule: the block's box must be within reach + 1 of the eye
    private boolean inReach(BlockPos pos) {
        double r = player.blockInteractionRange() + 1.0;
        double dx = Math.max(0, Math.max(pos.getX() - player.getX(), player.getX() - pos.getX() - 1));
        double dy = Math.max(0, Math.max(pos.getY() - player.getEyeY(), player.getEyeY() - pos.getY() - 1));
        double dz = Math.max(0, Math.max(pos.getZ() - player.getZ(), player.getZ() - pos.getZ() - 1));
        return dx * dx + dy * dy + dz * dz < r * r;
    }
}
