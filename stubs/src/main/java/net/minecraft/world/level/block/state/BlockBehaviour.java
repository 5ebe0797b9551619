// Stand-in for the game's block behaviour base (not part of the mod): block hooks and Properties.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    protected MapCodec<? extends Block> codec() {
        // Null here; in the game codec() is abstract and every block supplies its own.
        return null;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** PASS here lets the level go on to useWithoutItem, as the game does. */
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected boolean isSignalSource(BlockState state) {
        return false;
    }

    /** Weak power given to the neighbour on the side opposite to {@code direction}. */
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 0;
    }

    /** Strong power given through the neighbour on the side opposite to {@code direction}. */
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 0;
    }

    /** A neighbouring block changed; pistons use this to check their power. */
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, boolean movedByPiston) {
    }

    /** The block was just set in the level (old is the state it replaced). */
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean movedByPiston) {
    }

    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) {
        return properties.air ? Shapes.empty() : Shapes.block();
    }

    protected boolean canBeReplaced(BlockState state) {
        return properties.replaceable;
    }

    /** Whether the block can stay at pos (blocks that need support below say no without it). */
    protected boolean canSurvive(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    /**
     * Turns every direction-valued property a quarter turn per step (up/down stay), swaps the X and
     * Z axis for odd turns, and turns a 16-step "rotation" value.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // The game's default returns the state unchanged and each block turns its own properties.
        // This stub turns every direction, axis and 16-step rotation property for all blocks.
        BlockState out = state;
        for (Property p : state.getProperties()) {
            Object v = state.getValue(p);
            Object nv = v;
            if (v instanceof Direction d) nv = rotation.rotate(d);
            else if (v instanceof Direction.Axis a && a != Direction.Axis.Y && rotation.ordinal() % 2 == 1)
                nv = a == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
            else if (p instanceof IntegerProperty ip && ip.getName().equals("rotation"))
                nv = rotation.rotate((Integer) v, 16);
            if (nv != v && p.getPossibleValues().contains(nv)) out = out.setValue(p, (Comparable) nv);
        }
        return out;
    }

    public interface StatePredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos);
    }

    public static class Properties {
        boolean air;
        boolean replaceable;
        float destroyTime;
        boolean solid = true;
        PushReaction pushReaction = PushReaction.NORMAL;
        StatePredicate isRedstoneConductor;

        public static Properties of() {
            return new Properties();
        }

        public Properties setId(ResourceKey<Block> id) {
            // The key is ignored here; the game stores it on the Properties.
            return this;
        }

        public Properties mapColor(MapColor color) {
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            // explosionResistance is dropped here; the game stores it.
            this.destroyTime = destroyTime;
            return this;
        }

        public Properties sound(SoundType sound) {
            return this;
        }

        public Properties isRedstoneConductor(StatePredicate predicate) {
            this.isRedstoneConductor = predicate;
            return this;
        }

        /** Not a full solid cube: does not pass redstone power through (and pistons skip it). */
        public Properties noOcclusion() {
            // In the game noOcclusion only stops the block hiding neighbouring faces. It does not
            // decide whether power passes through.
            this.solid = false;
            return this;
        }

        public Properties pushReaction(PushReaction reaction) {
            this.pushReaction = reaction;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties air() {
            this.air = true;
            this.replaceable = true;
            this.solid = false;
            return this;
        }
    }
}
