// Stand-in for the game's moving piston (not part of the mod): a block facing one way.
package net.minecraft.world.level.block.piston;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class MovingPistonBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

    public MovingPistonBlock(BlockBehaviour.Properties properties) {
        super(properties.noOcclusion());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Only FACING here; the game's moving piston also has a TYPE property (normal or sticky).
        builder.add(FACING);
    }
}
