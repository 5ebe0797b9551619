// Stand-in for the game's end portal frame block (not part of the mod): a block class the mod tests with instanceof.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The game's end portal frame has FACING and HAS_EYE properties; this one has none.
 */
public class EndPortalFrameBlock extends Block {
    public EndPortalFrameBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
