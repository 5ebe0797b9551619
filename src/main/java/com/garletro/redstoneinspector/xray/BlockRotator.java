/*
 * Rotates a block state by moving one orientation-like property to its next allowed value,
 * wrapping around at the end of the value list. cycle and canRotate scan the same priority list,
 * so canRotate is true exactly when cycle returns a state rather than null.
 */
package com.garletro.redstoneinspector.xray;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockRotator {
    private BlockRotator() {}

    /**
     * The order decides which property is cycled when a state has several of them: the first match
     * wins.
     */
    private static final List<Property<?>> PRIORITY = List.of(
            BlockStateProperties.FACING,
            BlockStateProperties.FACING_HOPPER,
            BlockStateProperties.HORIZONTAL_FACING,
            BlockStateProperties.AXIS,
            BlockStateProperties.HORIZONTAL_AXIS,
            BlockStateProperties.ROTATION_16
    );

    public static BlockState cycle(BlockState state) {
        for (Property<?> p : PRIORITY) {
            if (state.hasProperty(p)) return next(state, p);
        }
        return null;
    }

    /**
     * Only enum and integer properties can be advanced; for any other property type the state
     * comes back unchanged.
     */
    private static BlockState next(BlockState state, Property<?> prop) {
        if (prop instanceof EnumProperty<?> ep) {
            return cycleEnum(state, ep);
        }
        if (prop instanceof IntegerProperty ip) {
            return cycleInt(state, ip);
        }
        return state;
    }

    private static <T extends Enum<T> & StringRepresentable> BlockState cycleEnum(BlockState state, EnumProperty<T> prop) {
        List<T> values = List.copyOf(prop.getPossibleValues());
        T current = state.getValue(prop);
        int idx = values.indexOf(current);
        T nextValue = values.get((idx + 1) % values.size());
        return state.setValue(prop, nextValue);
    }

    /**
     * Wraps the same way as cycleEnum: for ROTATION_16, whose values run 0 to 15, value 15 sits at
     * index 15, and (15 + 1) % 16 gives index 0, so it returns to 0.
     */
    private static BlockState cycleInt(BlockState state, IntegerProperty prop) {
        List<Integer> values = List.copyOf(prop.getPossibleValues());
        int current = state.getValue(prop);
        int idx = values.indexOf(current);
        int nextValue = values.get((idx + 1) % values.size());
        return state.setValue(prop, nextValue);
    }

    public static boolean canRotate(BlockState state) {
        for (Property<?> p : PRIORITY) {
            if (state.hasProperty(p)) return true;
        }
        return false;
    }

    private static Direction nextDirection(Direction d) {
        Direction[] order = Direction.values();
        return order[(d.ordinal() + 1) % order.length];
    }
}
