/*
 * Packs positions and their labels into one custom payload per chunk, encoded as two
 * length-prefixed lists followed by a boolean. A sender with many tags has to spread them over
 * several such payloads.
 */
package com.garletro.redstoneinspector.network;

import com.garletro.redstoneinspector.store.LabelData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Chunked payload carrying SignalTag positions and labels (up to 256 each);
 * the final chunk has {@code last=true}.
 */
public record SignalTagBulkSyncPayload(
        List<BlockPos> positions,
        List<LabelData> labels,
        boolean last) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SignalTagBulkSyncPayload> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("redstone_inspector", "signal_tag_bulk"));

    /**
     * list(256) caps each list on its own. A chunk of 257 entries makes encoding or decoding fail
     * rather than being cut short, so senders must split at 256 or fewer. The codec never checks
     * the two lists against each other, so the code that builds the payload must keep
     * positions.get(i) paired with labels.get(i) and both lists the same length.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SignalTagBulkSyncPayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list(256)), SignalTagBulkSyncPayload::positions,
            LabelData.STREAM_CODEC.cast().apply(ByteBufCodecs.list(256)), SignalTagBulkSyncPayload::labels,
            ByteBufCodecs.BOOL, SignalTagBulkSyncPayload::last,
            SignalTagBulkSyncPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
