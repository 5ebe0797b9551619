/*
 * Names the budget template to remove by its UUID alone. The codec writes just that UUID with
 * UUIDUtil.STREAM_CODEC, and type() returns the budget_template_delete TYPE.
 */
package com.garletro.redstoneinspector.network;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The record holds only the id and carries none of the template's contents.
 */
public record BudgetTemplateDeletePayload(UUID templateId) implements CustomPacketPayload {
    public static final Type<BudgetTemplateDeletePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("redstone_inspector", "budget_template_delete"));

    /**
     * The body is exactly one UUID, encoded by UUIDUtil.STREAM_CODEC.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BudgetTemplateDeletePayload> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC.cast(), BudgetTemplateDeletePayload::templateId,
            BudgetTemplateDeletePayload::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
