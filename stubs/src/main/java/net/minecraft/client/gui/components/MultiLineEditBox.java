// Stand-in for the game's multi-line text area (not part of the mod): only what the mod and the host call.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class MultiLineEditBox extends AbstractWidget {
    private final Font font;
    private final Component placeholder;
    private final int textColor;
    private final boolean textShadow;
    private final boolean showBackground;
    private String value = "";
    private int characterLimit = Integer.MAX_VALUE;
    private Consumer<String> valueListener;

    private MultiLineEditBox(Font font, int x, int y, int width, int height, Component message, Builder b) {
        super(x, y, width, height, message);
        this.font = font;
        this.placeholder = b.placeholder;
        this.textColor = b.textColor;
        this.textShadow = b.textShadow;
        this.showBackground = b.showBackground;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getValue() { return value; }
    public void setValueListener(Consumer<String> listener) { this.valueListener = listener; }

    public void setCharacterLimit(int limit) {
        characterLimit = limit;
        if (value.length() > limit) changed(value.substring(0, limit));
    }

    public void setValue(String text) {
        changed(text.length() > characterLimit ? text.substring(0, characterLimit) : text);
    }

    private void changed(String next) {
        value = next;
        if (valueListener != null) valueListener.accept(value);
    }

    /** Typing appends at the end, as far as the limit allows. */
    private void insert(char c) {
        if (value.length() < characterLimit) changed(value + c);
    }

    @Override
    public boolean charTyped(char c) {
        if (!isActive() || c < ' ' || c == 127) return false;
        insert(c);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isActive()) return false;
        int k = event.key();
        // Only Enter and Backspace are handled, and Backspace drops the last character; the game's
        // box edits at a cursor and also handles arrows, selection and the clipboard.
        if (k == GLFW.GLFW_KEY_ENTER || k == GLFW.GLFW_KEY_KP_ENTER) insert('\n');
        else if (k == GLFW.GLFW_KEY_BACKSPACE) { if (!value.isEmpty()) changed(value.substring(0, value.length() - 1)); }
        else return false;
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        if (showBackground) g.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        if (value.isEmpty() && placeholder != null) {
            g.text(font, placeholder, getX() + 4, getY() + 4, 0xFF707070, textShadow);
            return;
        }
        int y = getY() + 4;
        // Lines break only at newlines here; the game's box also wraps long lines to its width and
        // scrolls.
        for (String line : value.split("\n", -1)) {
            if (y + font.lineHeight > getY() + height) break;
            g.text(font, line, getX() + 4, y, textColor, textShadow);
            y += font.lineHeight;
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput out) {
    }

    public static class Builder {
        private int x;
        private int y;
        private Component placeholder;
        private int textColor = 0xFFE0E0E0;
        private boolean textShadow = true;
        private boolean showBackground = true;

        public Builder setX(int x) { this.x = x; return this; }
        public Builder setY(int y) { this.y = y; return this; }
        public Builder setPlaceholder(Component placeholder) { this.placeholder = placeholder; return this; }
        public Builder setTextColor(int color) { this.textColor = color; return this; }
        public Builder setTextShadow(boolean shadow) { this.textShadow = shadow; return this; }
        public Builder setShowBackground(boolean show) { this.showBackground = show; return this; }
        /**
         * The flag is dropped here, while the game's builder passes it on to the box it builds.
         */
        public Builder setShowDecorations(boolean show) { return this; }

        public MultiLineEditBox build(Font font, int width, int height, Component message) {
            return new MultiLineEditBox(font, x, y, width, height, message, this);
        }
    }
}
