/*
 * Sends one complete BudgetTemplate to be created or to replace the stored one. The record's only
 * field goes through BudgetTemplate's own stream codec, and type() returns the
 * budget_template_upsert TYPE.
 */
package com.garletro.redstoneinspector.network;

import com.garletro.redstoneinspector.store.BudgetTemplate;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Create-or-replace of a whole {@link BudgetTemplate}. */
public record BudgetTemplateUpsertPayload(BudgetTemplate template) implements CustomPacketPayload {
    public static final Type<BudgetTemplateUpsertPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("redstone_inspector", "budget_template_upsert"));

    /**
     * The wire format is entirely BudgetTemplate.STREAM_CODEC, so any change there changes this
     * packet too. Unlike the bulk sync, only one template travels, so no list cap applies.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BudgetTemplateUpsertPayload> CODEC = StreamCodec.composite(
            BudgetTemplate.STREAM_CODEC, BudgetTemplateUpsertPayload::template,
            BudgetTemplateUpsertPayload::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
