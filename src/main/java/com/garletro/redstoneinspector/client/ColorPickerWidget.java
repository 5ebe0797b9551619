/*
 * Draws a 10 by 4 grid of HSB swatches above a preview strip and lets a click pick one. The picked
 * colour is stored and passed to a callback until close() clears it. Drawing and hit testing use
 * the same cell size and the same swatch(), so the framed cell is whichever swatch equals the
 * stored colour exactly. A start colour that matches no swatch still shows in the strip, but no
 * cell gets a frame.
 */
package com.garletro.redstoneinspector.client;

import java.awt.Color;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Swatch grid for picking a region colour: 10 hues across, 4 shades down, with a strip under the
 * grid showing the current colour. Clicking a swatch hands its opaque ARGB to the callback.
 */
public class ColorPickerWidget extends AbstractWidget {
    /**
     * Grid constants set both the widget size and the mapping from a click position to a cell, so
     * changing one changes both.
     */
    private static final int COLS = 10;
    private static final int ROWS = 4;
    private static final int CELL_W = 17;
    private static final int CELL_H = 20;
    /** 4 rows of 20 px, a 4 px gap, then a 16 px preview strip: 100 px in all. */
    private static final int PREVIEW_H = 16;

    /**
     * Alpha is always forced to 0xFF, because the highlight test compares it with swatch(), which
     * is also opaque.
     */
    private int color;
    private IntConsumer callback;

    public ColorPickerWidget(int x, int y, int initialArgb, IntConsumer callback) {
        // Width is 10 × 17 = 170 px and height is 4 × 20 + 4 + 16 = 100 px, so clicks on the gap
        // and the strip still land inside the widget.
        super(x, y, COLS * CELL_W, ROWS * CELL_H + 4 + PREVIEW_H, Component.empty());
        // Forcing full alpha means a start colour with a lower alpha can still equal a swatch and
        // show its frame.
        this.color = initialArgb | 0xFF000000;
        this.callback = callback;
    }

    /** Swatch colour: the column picks the hue, the row the shade (light to dark). */
    static int swatch(int col, int row) {
        // Hue is col / 10, running from 0.0 at column 0 to 0.9 at column 9. It never reaches 1.0,
        // so the hue at 0.0 does not appear a second time at the right end.
        float hue = col / (float) COLS;
        // Row 0 is a pale tint at saturation 0.45; the other rows use a stronger 0.85.
        float sat = row == 0 ? 0.45f : 0.85f;
        // Brightness steps down by 0.22 per row: row 0 is 1.0, row 1 is 0.78, row 2 is 0.56 and
        // row 3 is 0.34.
        float bri = 1.0f - row * 0.22f;
        // The mask keeps only the RGB bits, and the alpha is set here so the result compares equal
        // to the opaque stored colour.
        return 0xFF000000 | (Color.HSBtoRGB(hue, sat, bri) & 0xFFFFFF);
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                int sx = getX() + col * CELL_W;
                int sy = getY() + row * CELL_H;
                int c = swatch(col, row);
                // The chosen swatch gets a white frame.
                if (c == color) g.fill(sx, sy, sx + CELL_W, sy + CELL_H, 0xFFFFFFFF);
                // Each swatch is inset 1 px on every side, so neighbouring swatches are 2 px apart
                // and the white frame shows in that border.
                g.fill(sx + 1, sy + 1, sx + CELL_W - 1, sy + CELL_H - 1, c);
            }
        }
        // The strip begins 4 px below the last row, at y offset 84, and spans the full widget
        // width.
        int py = getY() + ROWS * CELL_H + 4;
        g.fill(getX(), py, getX() + width, py + PREVIEW_H, color);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // The cast truncates the quotient, so x offset 40 gives 40 / 17 ≈ 2.35, which is column 2.
        // Likewise y offset 85 gives row 4, which the bounds check below rejects.
        int col = (int) ((event.x() - getX()) / CELL_W);
        int row = (int) ((event.y() - getY()) / CELL_H);
        // Clicks on the gap or the preview strip pick nothing.
        if (col < 0 || col >= COLS || row < 0 || row >= ROWS) return;
        // The stored colour changes even after close(), so the frame and the strip still follow
        // clicks; only the callback stops.
        color = swatch(col, row);
        // The null check is what makes close() stop the callback.
        if (callback != null) callback.accept(color);
    }

    /** Detaches the callback; the screen calls this when it closes. */
    public void close() {
        // After this the widget keeps working, but it no longer reports picks to anyone.
        callback = null;
    }

    /**
     * The empty body adds no narration for this widget.
     */
    @Override
    protected void updateWidgetNarration(NarrationElementOutput out) {}
}
