// Stand-in for the game's target block (not part of the mod): its POWER value is its output.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class TargetBlock extends SignalLevelBlock {
    public TargetBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
