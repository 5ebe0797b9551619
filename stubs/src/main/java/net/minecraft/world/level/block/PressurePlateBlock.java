// Stand-in for the game's pressure plate (not part of the mod): POWERED gives full power.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class PressurePlateBlock extends BasePressurePlateBlock {
    public PressurePlateBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
