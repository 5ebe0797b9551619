// Stand-in for the game's chat screen (not part of the mod): only what the mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    /** The text the chat box opens with. */
    public final String initial;

    public ChatScreen(String initial, boolean draft) {
        super(Component.translatable("chat_screen.title"));
        this.initial = initial;
    }
}
