// Stand-in for the game's tripwire hook (not part of the mod): POWERED gives full power.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class TripWireHookBlock extends SwitchBlock {
    public TripWireHookBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
