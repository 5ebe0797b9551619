// Stand-in for the game's daylight detector (not part of the mod): its POWER value is its output.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class DaylightDetectorBlock extends SignalLevelBlock {
    public DaylightDetectorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
