// Stand-in for Fabric API's player lookup (not part of the mod).
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Only the per-level lookup exists here; Fabric API also looks up all players and the players
 * tracking a block or entity.
 */
public final class PlayerLookup {
    /** The players in the level, as a snapshot. */
    public static Collection<ServerPlayer> level(ServerLevel level) {
        return List.copyOf(level.players());
    }
}
