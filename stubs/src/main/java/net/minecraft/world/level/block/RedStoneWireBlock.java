// Stand-in for the game's redstone dust (not part of the mod): its POWER value is its output.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;

/** Gives POWER to the sides and the block below, never upward. The power is set, not spread here. */
public class RedStoneWireBlock extends SignalLevelBlock {
    public RedStoneWireBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Unlike the game's dust, side output ignores which sides the wire connects to: every
     * horizontal side gets POWER.
     */
    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // direction points from the reader to the dust: DOWN means the reader sits above.
        return direction == Direction.DOWN ? 0 : state.getValue(POWER);
    }

    /** Dust lies on a full block. */
    @Override
    protected boolean canSurvive(BlockState state, BlockGetter level, BlockPos pos) {
        return level.getBlockState(pos.below()).getShape(level, pos.below()) == Shapes.block();
    }
}
