// Stand-in for the game's server level (not part of the mod): a Level with data storage and a client mirror.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    /** Stand-in: called after each block change (the host points it at the client level). */
    public BiConsumer<BlockPos, BlockState> clientMirror;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(ResourceKey<Level> dimension, Path dataFolder) {
        super(dimension, false);
        this.dataStorage = new DimensionDataStorage(dataFolder);
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> list = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p) list.add(p);
        return list;
    }

    /** One level tick: the game time advances. */
    public void tick() {
        // The game's level tick also runs entities, block ticks, weather and time of day; here
        // only the game time moves.
        gameTime++;
    }

    @Override
    protected void blockChanged(BlockPos pos, BlockState state) {
        if (clientMirror != null) clientMirror.accept(pos, state);
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        if (clientMirror != null) clientMirror.accept(pos, newState);
    }
}
