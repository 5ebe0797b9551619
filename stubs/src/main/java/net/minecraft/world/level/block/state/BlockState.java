// Stand-in for the game's block state (not part of the mod): a block plus one value per property.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One shared instance per combination of values (see StateDefinition), so == compares states. */
public final class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;
    private final StateDefinition<Block, BlockState> definition;

    BlockState(Block owner, Map<Property<?>, Comparable<?>> values, StateDefinition<Block, BlockState> definition) {
        this.owner = owner;
        this.values = values;
        this.definition = definition;
    }

    public Block getBlock() { return owner; }

    public boolean is(Block block) { return owner == block; }

    public boolean isAir() { return owner.properties.air; }

    public boolean canBeReplaced() { return owner.canBeReplaced(this); }

    /** -1 for blocks that cannot be broken outside creative. */
    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return owner.properties.destroyTime; }

    public PushReaction getPistonPushReaction() { return owner.properties.pushReaction; }

    public FluidState getFluidState() { return owner.getFluidState(this); }

    public Collection<Property<?>> getProperties() { return definition.getProperties(); }

    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    public boolean hasProperty(Property<?> p) { return values.containsKey(p); }

    public <T extends Comparable<T>> T getValue(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + owner);
        return p.getValueClass().cast(v);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V value) {
        if (!values.containsKey(p))
            throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + owner);
        if (!p.getPossibleValues().contains(value))
            throw new IllegalArgumentException("Cannot set property " + p + " to " + value + " on " + owner);
        if (values.get(p).equals(value)) return this;
        Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(values);
        m.put(p, value);
        return definition.get(m);
    }

    /** The next value of the property, wrapping from the last to the first. */
    public <T extends Comparable<T>> BlockState cycle(Property<T> p) {
        List<T> vals = p.getPossibleValues();
        return setValue(p, vals.get((vals.indexOf(getValue(p)) + 1) % vals.size()));
    }

    public BlockState rotate(Rotation rotation) { return owner.rotate(this, rotation); }

    public boolean isSignalSource() { return owner.isSignalSource(this); }

    public int getSignal(BlockGetter level, BlockPos pos, Direction direction) {
        return owner.getSignal(this, level, pos, direction);
    }

    /** Solid full blocks pass power on unless their Properties say otherwise. */
    public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) {
        BlockBehaviour.StatePredicate p = owner.properties.isRedstoneConductor;
        // Without a predicate, the fallback here is the solid flag. The game's default asks
        // whether the collision shape is a full block.
        return p != null ? p.test(this, level, pos) : owner.properties.solid;
    }

    /** A per-position seed for picking model variants. */
    public long getSeed(BlockPos pos) {
        // The game derives the seed with Mth.getSeed from the coordinates, so seeds here differ
        // from the game's.
        return pos.asLong() * 0x9E3779B97F4A7C15L;
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return owner.getShape(this, level, pos); }

    public boolean canSurvive(BlockGetter level, BlockPos pos) { return owner.canSurvive(this, level, pos); }

    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock, boolean movedByPiston) {
        owner.neighborChanged(this, level, pos, neighborBlock, movedByPiston);
    }

    public void onPlace(Level level, BlockPos pos, BlockState old, boolean movedByPiston) {
        owner.onPlace(this, level, pos, old, movedByPiston);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String toString() {
        StringBuilder sb = new StringBuilder("Block{" + owner.idString() + "}");
        if (!values.isEmpty()) {
            sb.append('[');
            String sep = "";
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                sb.append(sep).append(e.getKey().getName()).append('=').append(((Property) e.getKey()).getName(e.getValue()));
                sep = ",";
            }
            sb.append(']');
        }
        return sb.toString();
    }
}
