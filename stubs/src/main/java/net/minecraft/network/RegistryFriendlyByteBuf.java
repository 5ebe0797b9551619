// Stand-in for the game's RegistryFriendlyByteBuf (not part of the mod): the buffer play payloads use.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    /**
     * The game's constructor also takes registry access, which this stub neither needs nor keeps.
     */
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
