// Stand-in for the game's one-line text field (not part of the mod): only what the mod and the host call.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean editable = true;
    private int textColor = 0xFFE0E0E0;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }
    public void setHint(Component hint) { this.hint = hint; }
    public void setEditable(boolean editable) { this.editable = editable; }
    public void setTextColor(int color) { this.textColor = color; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) changed(value.substring(0, maxLength));
    }

    /** Replaces the text (cut to the limit) and puts the cursor at its end. */
    public void setValue(String text) {
        changed(text.length() > maxLength ? text.substring(0, maxLength) : text);
        cursor = value.length();
    }

    private void changed(String next) {
        value = next;
        cursor = Math.min(cursor, value.length());
        if (responder != null) responder.accept(value);
    }

    private void deleteAt(int from) {
        if (from < 0 || from >= value.length()) return;
        cursor = from;
        changed(value.substring(0, from) + value.substring(from + 1));
    }

    @Override
    public boolean charTyped(char c) {
        if (!isActive() || !editable || c < ' ' || c == 127) return false;
        // Inserted at the cursor while under the length limit.
        if (value.length() < maxLength) {
            changed(value.substring(0, cursor) + c + value.substring(cursor));
            cursor++;
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isActive()) return false;
        // Only single-character deletes and cursor moves are handled here; the game's box also
        // handles selection, word jumps and clipboard shortcuts.
        switch (event.key()) {
            case GLFW.GLFW_KEY_BACKSPACE -> { if (editable) deleteAt(cursor - 1); }
            case GLFW.GLFW_KEY_DELETE -> { if (editable) deleteAt(cursor); }
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = value.length();
            default -> { return false; }
        }
        return true;
    }

    /** A click focuses the field and moves the cursor to the clicked character (6 px each). */
    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // Every character counts as 6 px here; the game's box measures the real text width with
        // its font.
        cursor = Math.max(0, Math.min(value.length(), (int) ((event.x() - getX() - 4) / 6 + 0.5)));
    }

    /**
     * No cursor is drawn and long text does not scroll here, unlike the game's box.
     */
    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        g.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        int ty = getY() + (height - 8) / 2;
        if (value.isEmpty() && hint != null && !isFocused()) g.text(font, hint, getX() + 4, ty, 0xFF707070, true);
        else g.text(font, value, getX() + 4, ty, textColor, true);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput out) {
    }
}
