// Stand-in helper for the game's switch-like blocks (not part of the mod, not in the game).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** Levers, buttons, pressure plates, tripwire hooks, lightning rods: POWERED gives 15 on every side. */
public abstract class SwitchBlock extends Block {
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    protected SwitchBlock(BlockBehaviour.Properties properties) {
        super(properties.noOcclusion());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Every subclass gets HORIZONTAL_FACING, though the game's pressure plates have no facing
        // and its lightning rod faces all six directions.
        builder.add(BlockStateProperties.HORIZONTAL_FACING, POWERED);
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return state.getValue(POWERED) ? 15 : 0;
    }

    /** Sets POWERED and tells the neighbours. */
    protected void setPowered(BlockState state, Level level, BlockPos pos, boolean powered) {
        level.setBlock(pos, state.setValue(POWERED, powered), UPDATE_ALL);
        level.updateNeighborsAt(pos, this);
    }
}
