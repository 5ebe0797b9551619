// Stand-in for the game's jukebox block (not part of the mod): a block class the mod tests with instanceof.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The game's jukebox has a HAS_RECORD property; this one has none.
 */
public class JukeboxBlock extends Block {
    public JukeboxBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
