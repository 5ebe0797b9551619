// Stand-in for the game's entity types (not part of the mod): only the player type, which the player renderers are registered under.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;

public final class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = new EntityType<>();

    private EntityType() {}
}
