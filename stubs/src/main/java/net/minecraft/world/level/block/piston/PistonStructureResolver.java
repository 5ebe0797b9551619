// Stand-in for the game's piston structure resolver (not part of the mod): the blocks a piston moves.
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;

/**
 * A straight line only: from the cell in front (two cells in front for a pull, which takes one
 * block) along the move, up to {@link PistonBaseBlock#MAX_PUSH} blocks, ended by a replaceable
 * cell. A push breaks a block that reacts with DESTROY and stops there; a pull leaves it.
 */
public class PistonStructureResolver {
    private final Level level;
    private final BlockPos startPos;
    private final Direction pushDirection;
    private final boolean extending;
    private final List<BlockPos> toPush = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction pistonDirection, boolean extending) {
        this.level = level;
        this.extending = extending;
        this.pushDirection = extending ? pistonDirection : pistonDirection.getOpposite();
        this.startPos = pistonPos.relative(pistonDirection, extending ? 1 : 2);
    }

    /** False when the move cannot happen: an immovable block, more than MAX_PUSH, or a pull of a block it would break. */
    public boolean resolve() {
        toPush.clear();
        toDestroy.clear();
        // Here the line ends at any replaceable cell. The game's resolver ends only at air, and
        // acts on other replaceable blocks by their push reaction.
        for (BlockPos p = startPos; !level.getBlockState(p).canBeReplaced(); p = p.relative(pushDirection)) {
            BlockState state = level.getBlockState(p);
            if (state.getPistonPushReaction() == PushReaction.DESTROY) {
                if (extending) toDestroy.add(p);
                return extending;
            }
            if (!PistonBaseBlock.isPushable(state, p) || toPush.size() == PistonBaseBlock.MAX_PUSH) return false;
            toPush.add(p);
            if (!extending) break;
        }
        return true;
    }

    /** Nearest the piston first. */
    public List<BlockPos> getToPush() {
        return toPush;
    }

    public List<BlockPos> getToDestroy() {
        return toDestroy;
    }
}
