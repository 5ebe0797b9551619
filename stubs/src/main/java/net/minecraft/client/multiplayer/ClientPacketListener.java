// Stand-in for the game's client connection (not part of the mod): commands and chat go to the host.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

public class ClientPacketListener {
    /** Stand-in hook set by the host: runs a command (no leading slash) for the local player on the server. */
    public static Consumer<String> commandSink = command -> { };
    /** Stand-in hook set by the host: a chat message from the local player. */
    public static Consumer<String> chatSink = message -> { };

    public void sendCommand(String command) {
        // Only calls the hook; the game sends a server packet.
        commandSink.accept(command);
    }

    public void sendChat(String message) {
        chatSink.accept(message);
    }
}
