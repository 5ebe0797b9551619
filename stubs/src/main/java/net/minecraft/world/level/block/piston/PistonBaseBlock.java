// Stand-in for the game's piston (not part of the mod): pushes and pulls blocks when its power changes.
package net.minecraft.world.level.block.piston;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Powered from any side but its front, it pushes up to 12 blocks one step (at once, no animation) and
 * puts its head in front; unpowered, it takes the head back and a sticky piston pulls the block in
 * front of the head. The level starts it through neighborChanged/onPlace (see checkIfExtend).
 */
public class PistonBaseBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;
    public static final BooleanProperty EXTENDED = BlockStateProperties.EXTENDED;
    public static final int MAX_PUSH = 12;
    /** Flags for the block writes of a move: notify neighbours + clients, marked as moved by a piston. */
    public static final int MOVE_FLAGS = UPDATE_ALL | UPDATE_MOVE_BY_PISTON;

    private final boolean isSticky;

    public PistonBaseBlock(boolean sticky, BlockBehaviour.Properties properties) {
        super(properties);
        this.isSticky = sticky;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, EXTENDED);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, boolean movedByPiston) {
        checkIfExtend(level, pos, state);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean movedByPiston) {
        if (!old.is(this) && !movedByPiston) checkIfExtend(level, pos, state);
    }

    /** Extends or retracts when the power no longer matches EXTENDED. */
    public void checkIfExtend(Level level, BlockPos pos, BlockState state) {
        Direction facing = state.getValue(FACING);
        boolean powered = false;
        // Only the five non-front sides count here; the game's piston also counts power reaching
        // the block above it.
        for (Direction d : Direction.values())
            if (d != facing && level.getSignal(pos.relative(d), d) > 0) powered = true;
        if (powered == state.getValue(EXTENDED)) return;
        // EXTENDED is written first (without neighbour updates) so the writes of the move do not
        // start the same move again.
        level.setBlock(pos, state.setValue(EXTENDED, powered), UPDATE_CLIENTS);
        if (powered) {
            if (!moveBlocks(level, pos, facing, true)) level.setBlock(pos, state, UPDATE_CLIENTS);
        } else {
            BlockPos headPos = pos.relative(facing);
            if (level.getBlockState(headPos).getBlock() instanceof PistonHeadBlock)
                level.setBlock(headPos, Blocks.AIR.defaultBlockState(), MOVE_FLAGS);
            if (isSticky) moveBlocks(level, pos, facing, false);
        }
    }

    /**
     * Mixin target (SignalTagPistonMixin). The blocks that PistonStructureResolver finds move one step
     * (front-most first) and those it breaks become air; extending, the head takes the first cell.
     * False (and nothing moved) when the resolver refuses the move.
     */
    private boolean moveBlocks(Level level, BlockPos pos, Direction direction, boolean extending) {
        PistonStructureResolver resolver = new PistonStructureResolver(level, pos, direction, extending);
        if (!resolver.resolve()) return false;
        Direction move = extending ? direction : direction.getOpposite();
        for (BlockPos p : resolver.getToDestroy()) level.setBlock(p, Blocks.AIR.defaultBlockState(), MOVE_FLAGS);
        List<BlockPos> line = resolver.getToPush();
        for (int i = line.size() - 1; i >= 0; i--) {
            BlockPos from = line.get(i);
            level.setBlock(from.relative(move), level.getBlockState(from), MOVE_FLAGS);
        }
        BlockPos start = pos.relative(direction, extending ? 1 : 2);
        if (extending) {
            level.setBlock(start, Blocks.PISTON_HEAD.defaultBlockState().setValue(PistonHeadBlock.FACING, direction), MOVE_FLAGS);
        } else if (!line.isEmpty()) {
            level.setBlock(start, Blocks.AIR.defaultBlockState(), MOVE_FLAGS);
        }
        return true;
    }

    /** Blocks with a block entity, piston heads, moving pistons and extended pistons stay put. */
    static boolean isPushable(BlockState state, BlockPos pos) {
        Block b = state.getBlock();
        if (b instanceof PistonHeadBlock || b instanceof MovingPistonBlock) return false;
        if (b instanceof PistonBaseBlock && state.getValue(EXTENDED)) return false;
        // Only a block entity makes an ordinary block stay put here. The game's check also refuses
        // unbreakable blocks (destroy speed -1), obsidian and moves past the build height.
        return b.newBlockEntity(pos, state) == null;
    }
}
