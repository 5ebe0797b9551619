// Stand-in for the game's use-item-on-block packet (not part of the mod): only what the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Unlike the game's packet, this one carries no sequence number.
 */
public class ServerboundUseItemOnPacket {
    private final InteractionHand hand;
    private final BlockHitResult hitResult;

    public ServerboundUseItemOnPacket(InteractionHand hand, BlockHitResult hitResult) {
        this.hand = hand;
        this.hitResult = hitResult;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public BlockHitResult getHitResult() {
        return hitResult;
    }
}
