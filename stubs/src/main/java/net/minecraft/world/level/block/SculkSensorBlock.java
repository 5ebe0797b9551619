// Stand-in for the game's sculk sensor (not part of the mod): its POWER value is its output.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class SculkSensorBlock extends SignalLevelBlock {
    public SculkSensorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
