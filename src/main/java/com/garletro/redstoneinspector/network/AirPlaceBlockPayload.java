/*
 * Defines the Xray air-place request record and its wire format. CODEC writes the target position
 * and then the face, and reads them back in that order into the record constructor. type() ties
 * each instance to the one TYPE id under the redstone_inspector namespace.
 */
package com.garletro.redstoneinspector.network;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Xray air-place request: carries a target {@code pos} and the {@code face} the new block
 * is placed against.
 */
public record AirPlaceBlockPayload(BlockPos pos, Direction face) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<AirPlaceBlockPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("redstone_inspector", "air_place_block"));

    /**
     * The order of fields in composite is the wire order, so pos comes before face. The face is
     * sent as an id through Direction's 3D data value and rebuilt with from3DDataValue, so both
     * ends depend on that numbering rather than on the direction names.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AirPlaceBlockPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC.cast(), AirPlaceBlockPayload::pos,
            ByteBufCodecs.idMapper(Direction::from3DDataValue, Direction::get3DDataValue).cast(), AirPlaceBlockPayload::face,
            AirPlaceBlockPayload::new
    );

    /**
     * Every instance returns the same static TYPE, so the network layer routes all air-place
     * payloads to one registered handler.
     */
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
