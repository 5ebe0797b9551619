// Stand-in for the game's level (not part of the mod): blocks, block entities, signals and ray clips kept in maps.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.RedstoneTorchBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");

    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    protected long gameTime;
    private int updateDepth;
    /** Stand-in: how many particles were added (nothing draws them). */
    public int particleCount;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long time) {
        gameTime = time;
    }

    public HolderLookup.Provider registryAccess() {
        // Always the built-in provider here, not the level's own registry access as in the game.
        return HolderLookup.Provider.BUILT_IN;
    }

    public <T> HolderLookup<T> holderLookup(ResourceKey<? extends Registry<? extends T>> registry) {
        return registryAccess().lookupOrThrow(registry);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos);
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void removeBlockEntity(BlockPos pos) {
        blockEntities.remove(pos);
    }

    /**
     * Both chunk checks always give true here, while the game answers true only for loaded chunks.
     */
    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    /** The overworld's build height: y from -64 to 319. */
    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < -64 || pos.getY() > 319;
    }

    /** The single write path (mixins inject here); writes outside the build height are refused. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursion) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        if (old.getBlock() != state.getBlock()) {
            blockEntities.remove(pos);
            BlockEntity be = state.getBlock().newBlockEntity(pos, state);
            if (be != null) blockEntities.put(pos, be);
        }
        blockChanged(pos, state);
        if (!clientSide) {
            state.onPlace(this, pos, old, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
            if ((flags & Block.UPDATE_NEIGHBORS) != 0 && recursion > 0) updateNeighborsAt(pos, state.getBlock());
        }
        return true;
    }

    /** Stand-in hook: called after every change of a stored block. */
    protected void blockChanged(BlockPos pos, BlockState state) {
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // isMoving is ignored and the spot always becomes air here; the game adds the piston flag
        // when moving and leaves a waterlogged block's fluid behind.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        updateNeighborsAt(pos, block, null);
    }

    /** Tells the six neighbours that the block at pos changed (the orientation is ignored). */
    public void updateNeighborsAt(BlockPos pos, Block block, Object orientation) {
        // Updates run at once and nest here, dropped beyond 512 levels deep; the game's server
        // level queues them instead.
        if (updateDepth > 512) return;
        updateDepth++;
        try {
            for (Direction d : Direction.values()) {
                BlockPos n = pos.relative(d);
                getBlockState(n).handleNeighborChanged(this, n, block, false);
            }
        } finally {
            updateDepth--;
        }
    }

    public int getSignal(BlockPos pos, Direction direction) {
        // Only the block's own output counts here; the game also reports the strongest direct
        // signal into a redstone conductor block.
        return getBlockState(pos).getSignal(this, pos, direction);
    }

    public int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction d : Direction.values()) best = Math.max(best, getSignal(pos.relative(d), d));
        return best;
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        return getBestNeighborSignal(pos) > 0;
    }

    /**
     * Sky light: 15 under open sky, else 0. Block light: a lit lamp gives 15, a lit redstone torch 7,
     * one less per block of (Manhattan) distance; walls do not block it here.
     */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.BLOCK) {
            int light = 0;
            for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
                BlockState s = e.getValue();
                if (!s.hasProperty(BlockStateProperties.LIT) || !s.getValue(BlockStateProperties.LIT)) continue;
                int emit = s.getBlock() instanceof RedstoneLampBlock ? 15 : s.getBlock() instanceof RedstoneTorchBlock ? 7 : 0;
                BlockPos q = e.getKey();
                light = Math.max(light, emit - Math.abs(q.getX() - pos.getX()) - Math.abs(q.getY() - pos.getY()) - Math.abs(q.getZ() - pos.getZ()));
            }
            return light;
        }
        for (BlockPos p : blocks.keySet()) {
            if (p.getX() == pos.getX() && p.getZ() == pos.getZ() && p.getY() > pos.getY()) return 0;
        }
        return 15;
    }

    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void addParticle(ParticleOptions particle, boolean force, boolean always,
                            double x, double y, double z, double dx, double dy, double dz) {
        particleCount++;
    }

    public Iterable<Entity> getAllEntities() {
        return new ArrayList<>(entities);
    }

    public boolean addFreshEntity(Entity entity) {
        // Always true here and only a list entry; the game refuses an entity whose UUID is already
        // in the level.
        entity.setLevel(this);
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** Walks the cells along the ray; every stored non-air block is a full cube. */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 a = ctx.getFrom(), b = ctx.getTo();
        double dx = b.x - a.x, dy = b.y - a.y, dz = b.z - a.z;
        int x = (int) Math.floor(a.x), y = (int) Math.floor(a.y), z = (int) Math.floor(a.z);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dx);
        double tdy = sy == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dy);
        double tdz = sz == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dz);
        double tx = sx == 0 ? tdx : (sx > 0 ? x + 1 - a.x : a.x - x) * tdx;
        double ty = sy == 0 ? tdy : (sy > 0 ? y + 1 - a.y : a.y - y) * tdy;
        double tz = sz == 0 ? tdz : (sz > 0 ? z + 1 - a.z : a.z - z) * tdz;
        Direction face = Direction.getApproximateNearest(-dx, -dy, -dz);
        double t = 0;
        while (true) {
            BlockPos pos = new BlockPos(x, y, z);
            if (stopsRay(ctx, getBlockState(pos))) {
                return new BlockHitResult(new Vec3(a.x + dx * t, a.y + dy * t, a.z + dz * t), face, pos, false);
            }
            if (tx > 1 && ty > 1 && tz > 1) break;
            if (tx <= ty && tx <= tz) {
                x += sx; t = tx; tx += tdx; face = sx > 0 ? Direction.WEST : Direction.EAST;
            } else if (ty <= tz) {
                y += sy; t = ty; ty += tdy; face = sy > 0 ? Direction.DOWN : Direction.UP;
            } else {
                z += sz; t = tz; tz += tdz; face = sz > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.miss(b, Direction.getApproximateNearest(dx, dy, dz), BlockPos.containing(b.x, b.y, b.z));
    }

    private static boolean stopsRay(ClipContext ctx, BlockState state) {
        if (state.isAir()) return false;
        FluidState fluid = state.getFluidState();
        // a block that is only fluid (water, lava) has no outline: the fluid mode decides
        if (state.getBlock() instanceof LiquidBlock) {
            return ctx.fluid == ClipContext.Fluid.ANY || (ctx.fluid == ClipContext.Fluid.SOURCE_ONLY && fluid.isSource());
        }
        return true;
    }
}
