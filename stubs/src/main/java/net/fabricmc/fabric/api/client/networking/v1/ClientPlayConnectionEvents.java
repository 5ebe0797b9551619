// Stand-in for Fabric API's client connection events (not part of the mod); the host fires them.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

public final class ClientPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>(l -> (h, sender, c) -> l.forEach(j -> j.onPlayReady(h, sender, c)));
    public static final Event<Disconnect> DISCONNECT = new Event<>(l -> (h, c) -> l.forEach(d -> d.onPlayDisconnect(h, c)));

    public interface Join {
        void onPlayReady(ClientPacketListener handler, PacketSender sender, Minecraft client);
    }

    public interface Disconnect {
        void onPlayDisconnect(ClientPacketListener handler, Minecraft client);
    }
}
