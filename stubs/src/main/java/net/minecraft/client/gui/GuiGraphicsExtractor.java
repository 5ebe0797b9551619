// Stand-in for the game's GUI draw list (not part of the mod): records what it is asked to draw.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    private final int guiWidth;
    private final int guiHeight;
    /** Every string drawn, in order (components as their getString()). */
    public final List<String> texts = new ArrayList<>();
    /** Every other draw, one plain line each, e.g. "fill 0 0 10 10 ff000000". */
    public final List<String> ops = new ArrayList<>();

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() { return guiWidth; }
    public int guiHeight() { return guiHeight; }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        ops.add("fill " + x1 + " " + y1 + " " + x2 + " " + y2 + " " + Integer.toHexString(color));
    }

    public void text(Font font, String s, int x, int y, int color, boolean shadow) {
        texts.add(s);
        ops.add("text " + x + " " + y + " " + Integer.toHexString(color) + " " + s);
    }

    public void text(Font font, Component c, int x, int y, int color, boolean shadow) {
        text(font, c.getString(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence s, int x, int y, int color, boolean shadow) {
        text(font, s.getString(), x, y, color, shadow);
    }

    public void centeredText(Font font, String s, int x, int y, int color) {
        text(font, s, x - font.width(s) / 2, y, color, true);
    }

    public void centeredText(Font font, Component c, int x, int y, int color) {
        centeredText(font, c.getString(), x, y, color);
    }

    public void blit(RenderType pipeline, Identifier texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        ops.add("blit " + texture + " " + x + " " + y + " " + w + " " + h);
    }

    public void item(ItemStack stack, int x, int y) {
        ops.add("item " + stack + " " + x + " " + y);
    }

    /** Tooltip lines are drawn on top at the end of the frame; recorded with the other strings. */
    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        for (Component c : lines) texts.add(c.getString());
        ops.add("tooltip " + x + " " + y + " " + lines.size());
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        ops.add("scissor " + x1 + " " + y1 + " " + x2 + " " + y2);
    }

    public void disableScissor() {
        ops.add("scissor off");
    }
}
