/*
 * Keeps one map per server level from block positions to labels, saved with the level as a list of
 * position/label entries and mirrored to clients through SignalTagSyncPayload messages. Get the
 * instance with get(ServerLevel), which loads the store or creates it. Each mutator changes the
 * map, calls setDirty so the next save writes it, and then sends the change to every player in
 * that level. remove and tryMove skip both steps when they change nothing, and sweepAir goes
 * through remove, so its deletions are sent the same way.
 */
package com.garletro.redstoneinspector.store;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.garletro.redstoneinspector.network.SignalTagSyncPayload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class SignalTagStore extends SavedData {
    public static final String ID = "gizmology_signal_tags";

    public record Entry(BlockPos pos, LabelData label) {
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockPos.CODEC.fieldOf("pos").forGetter(Entry::pos),
                LabelData.CODEC.fieldOf("label").forGetter(Entry::label)
        ).apply(i, Entry::new));
    }

    /**
     * Decoding puts entries into a fresh map in list order, so if a position appears twice the
     * later label wins. Encoding walks the map, so the saved list follows HashMap iteration order.
     */
    public static final Codec<SignalTagStore> CODEC = Entry.CODEC.listOf()
            .xmap(list -> {
                    SignalTagStore s = new SignalTagStore(new HashMap<>());
                    for (Entry e : list) s.labels.put(e.pos().immutable(), e.label());
                    return s;
                },
                store -> {
                    List<Entry> out = new ArrayList<>(store.labels.size());
                    store.labels.forEach((pos, label) -> out.add(new Entry(pos, label)));
                    return out;
                });

    /**
     * The no-argument constructor supplies an empty store when the level has nothing saved under
     * this ID.
     */
    public static final SavedDataType<SignalTagStore> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("redstone_inspector", ID),
            SignalTagStore::new,
            CODEC,
            DataFixTypes.LEVEL
    );

    private final Map<BlockPos, LabelData> labels;

    public SignalTagStore() { this(new HashMap<>()); }

    private SignalTagStore(Map<BlockPos, LabelData> labels) {
        this.labels = labels;
    }

    public static SignalTagStore get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public Optional<LabelData> get(BlockPos pos) {
        LabelData v = labels.get(pos);
        return v == null ? Optional.empty() : Optional.of(v);
    }

    public Map<BlockPos, LabelData> entries() {
        return Collections.unmodifiableMap(labels);
    }

    public void forEach(BiConsumer<BlockPos, LabelData> fn) {
        labels.forEach(fn);
    }

    /**
     * The label is rebuilt from its four fields through the LabelData constructor, and that
     * rebuilt value is what gets stored and sent. The payload's last flag is false here and true
     * for removals.
     */
    public void set(ServerLevel level, BlockPos pos, LabelData label) {
        LabelData sanitized = new LabelData(label.text(), label.colorIdx(), label.iconId(),
                label.radiusOverride());
        labels.put(pos.immutable(), sanitized);
        setDirty();
        broadcast(level, new SignalTagSyncPayload(pos.immutable(), sanitized, false));
    }

    public void remove(ServerLevel level, BlockPos pos) {
        if (labels.remove(pos) != null) {
            setDirty();
            broadcast(level, new SignalTagSyncPayload(pos.immutable(), LabelData.empty(), true));
        }
    }

    /**
     * Returns false with no side effects when from has no label or to already has one. Because
     * containsKey(to) is checked, moving a label onto its own position also returns false. On
     * success, clients receive the removal at from before the new label at to.
     */
    public boolean tryMove(ServerLevel level, BlockPos from, BlockPos to) {
        LabelData label = labels.get(from);
        if (label == null) {
            return false;
        }
        if (labels.containsKey(to)) {
            return false;
        }
        labels.remove(from);
        labels.put(to.immutable(), label);
        setDirty();
        broadcast(level, new SignalTagSyncPayload(from.immutable(), LabelData.empty(), true));
        broadcast(level, new SignalTagSyncPayload(to.immutable(), label, false));
        return true;
    }

    /**
     * Positions are gathered first and removed afterwards because remove changes the map being
     * iterated. Blocks in unloaded chunks are not read, so their labels stay until a later sweep
     * runs with the chunk loaded.
     */
    public boolean sweepAir(ServerLevel level) {
        List<BlockPos> dead = new ArrayList<>();
        for (BlockPos p : labels.keySet()) {
            if (level.hasChunkAt(p) && level.getBlockState(p).isAir()) dead.add(p);
        }
        for (BlockPos p : dead) remove(level, p);
        return !dead.isEmpty();
    }

    private static void broadcast(ServerLevel level, SignalTagSyncPayload payload) {
        for (ServerPlayer p : PlayerLookup.level(level)) {
            ServerPlayNetworking.send(p, payload);
        }
    }

}
