// Stand-in for the game's chat screen (not part of the mod): a chat box; Enter sends its text as a command (leading slash) or a chat message.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class ChatScreen extends Screen {
    /** The text the chat box opens with. */
    public final String initial;
    /** Stand-in: the chat box, focused, holding the text typed so far. */
    public EditBox input;

    public ChatScreen(String initial, boolean draft) {
        super(Component.translatable("chat_screen.title"));
        this.initial = initial;
    }

    @Override
    protected void init() {
        input = new EditBox(font, 4, height - 12, width - 8, 12, Component.translatable("chat.editBox"));
        input.setMaxLength(256);
        input.setValue(initial);
        addRenderableWidget(input);
        setInitialFocus(input);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Only the main Enter key sends here, not keypad Enter as in the game, and the sent line
        // is not kept in chat history.
        if (event.key() != GLFW.GLFW_KEY_ENTER) return super.keyPressed(event);
        String text = input.getValue().trim();
        if (text.startsWith("/")) minecraft.getConnection().sendCommand(text.substring(1));
        else if (!text.isEmpty()) minecraft.getConnection().sendChat(text);
        minecraft.setScreen(null);
        return true;
    }
}
