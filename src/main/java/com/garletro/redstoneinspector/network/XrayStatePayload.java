/*
 * Bundles five client settings into one custom payload: an active flag, a depth, an XrayMode, a
 * radius and the interactThroughPeel flag. They are encoded in that order by a composite codec
 * built on a private mode codec.
 */
package com.garletro.redstoneinspector.network;

import com.garletro.redstoneinspector.xray.XrayMode;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client -> server packet carrying the X-ray state.
 */
public record XrayStatePayload(
        boolean active,
        int depth,
        XrayMode mode,
        int radius,
        boolean interactThroughPeel) implements CustomPacketPayload {

    /**
     * The id redstone_inspector:xray_state must match on both ends for the payload to reach this
     * codec.
     */
    public static final CustomPacketPayload.Type<XrayStatePayload> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("redstone_inspector", "xray_state"));

    // Encode XrayMode as a VAR_INT by ordinal.
    private static final StreamCodec<RegistryFriendlyByteBuf, XrayMode> MODE_CODEC = ByteBufCodecs.VAR_INT.<RegistryFriendlyByteBuf>cast()
            .map(XrayMode::fromOrdinal, XrayMode::ordinal);

    /**
     * The mode travels as its ordinal through MODE_CODEC, so both sides must agree on the order of
     * the XrayMode constants. For example, the third constant goes out as 2 and is read back
     * through XrayMode.fromOrdinal(2), and inserting a constant before it would shift that number.
     * depth and radius use VAR_INT, one byte each for values from 0 to 127.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, XrayStatePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL.cast(), XrayStatePayload::active,
            ByteBufCodecs.VAR_INT.cast(), XrayStatePayload::depth,
            MODE_CODEC, XrayStatePayload::mode,
            ByteBufCodecs.VAR_INT.cast(), XrayStatePayload::radius,
            ByteBufCodecs.BOOL.cast(), XrayStatePayload::interactThroughPeel,
            XrayStatePayload::new);

    /**
     * Returns the shared TYPE constant, so every instance reports the same id.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
