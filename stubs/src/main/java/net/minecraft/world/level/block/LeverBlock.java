// Stand-in for the game's lever (not part of the mod): use flips POWERED.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The game's lever also has a FACE property for floor, wall or ceiling; this one has none.
 */
public class LeverBlock extends SwitchBlock {
    public LeverBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        setPowered(state, level, pos, !state.getValue(POWERED));
        return InteractionResult.SUCCESS;
    }
}
