// Stand-in for the game's server-side player (not part of the mod): connection, game mode, recorded payloads.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    /** Stand-in: every payload sent to this player, as decoded from the wire. */
    public final List<CustomPacketPayload> sentPayloads = new ArrayList<>();
    public final ServerPlayerGameMode gameMode;
    public final ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.gameMode = new ServerPlayerGameMode(this);
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    /** The level as a ServerLevel (level() stays typed Level, as the mod's instanceof checks need). */
    public ServerLevel serverLevel() {
        return (ServerLevel) level;
    }

    @Override
    public void setLevel(Level level) {
        super.setLevel(level);
        if (gameMode != null) gameMode.setLevel((ServerLevel) level);
    }

    /** Moves the player, to another level when it differs from the current one. */
    public void teleportTo(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        // Crossing levels here only moves the entity between entity lists, with none of the game's
        // dimension-change handling, such as the respawn packet sent to the client.
        if (target != level) {
            level.removeEntity(this);
            target.addFreshEntity(this);
        }
        teleportTo(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }
}
