/*
 * Links a budget region UUID to a template UUID that may be absent. The codec writes the region id
 * first, then the optional template id, and type() returns the budget_attach TYPE shared by all
 * instances.
 */
package com.garletro.redstoneinspector.network;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Pairs a budget region with an optional template id.
 */
public record BudgetAttachPayload(UUID regionId, Optional<UUID> templateId) implements CustomPacketPayload {
    public static final Type<BudgetAttachPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("redstone_inspector", "budget_attach"));

    /**
     * ByteBufCodecs.optional writes a presence flag and then the UUID only when one is present. An
     * empty templateId therefore costs just the flag, and decoding yields Optional.empty() rather
     * than null.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BudgetAttachPayload> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC.cast(), BudgetAttachPayload::regionId,
            ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC.cast()), BudgetAttachPayload::templateId,
            BudgetAttachPayload::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
