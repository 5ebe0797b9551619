// Stand-in for the game's redstone torch (not part of the mod): LIT gives full power.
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

/** LIT gives 15 to every side but its support; it goes off while its support gives it power. */
public class RedstoneTorchBlock extends Block {
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public RedstoneTorchBlock(BlockBehaviour.Properties properties) {
        super(properties.noOcclusion());
        registerDefaultState(defaultBlockState().setValue(LIT, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    /** The side the torch is attached on (down for a standing torch). */
    protected Direction attachedSide(BlockState state) {
        return Direction.DOWN;
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // direction points from the reader to the torch, so the support block reads attachedSide's opposite.
        return state.getValue(LIT) && direction != attachedSide(state).getOpposite() ? 15 : 0;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, boolean movedByPiston) {
        Direction side = attachedSide(state);
        boolean lit = level.getSignal(pos.relative(side), side) == 0;
        // Changes at once; the game's torch schedules the change two ticks later and burns out
        // after toggling too often, neither of which happens here.
        if (lit != state.getValue(LIT)) {
            level.setBlock(pos, state.setValue(LIT, lit), UPDATE_ALL);
            level.updateNeighborsAt(pos, this);
        }
    }
}
