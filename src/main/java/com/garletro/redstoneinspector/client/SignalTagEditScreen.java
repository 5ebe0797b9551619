/*
 * Lets the player write or change the text, colour, icon and visibility radius of a signal tag at
 * one block position, then sends the result to the server. The constructor copies the starting
 * label into the mutable fields colorIdx, iconId and radius. init builds the editor, swatch row,
 * icon row, slider and buttons around those fields, and the swatch and icon widgets read and write
 * them through lambdas. Nothing leaves the client until Done calls submit, which reads the editor
 * text, builds a LabelData, sends it and closes the screen; Cancel closes without sending.
 */
package com.garletro.redstoneinspector.client;

import com.garletro.redstoneinspector.network.SignalTagEditRequestPayload;
import com.garletro.redstoneinspector.store.LabelData;

import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * Edit screen for a signal tag on a block, opened via the tag keybind.
 * Used both for new and existing tags.
 *
 * <p>Layout (top to bottom):
 * <ul>
 * <li>Text — single MultiLineEditBox.</li>
 * <li>Color row — 16 swatches; selected swatch outlined.</li>
 * <li>Icon row  — 9 cells; selected icon outlined.</li>
 * <li>Visibility slider — 0..31. 0 = "default".</li>
 * <li>Done / Cancel buttons.</li>
 * </ul>
 *
 * On Done, the screen packs the form fields into a {@link LabelData} and
 * sends a {@link SignalTagEditRequestPayload} to the server.
 */
public class SignalTagEditScreen extends Screen {

    /**
     * Editor box size in GUI pixels; init centres the box horizontally and lifts it 40 px above
     * the vertical centre to leave room for the rows below it.
     */
    private static final int BOX_W   = 280;
    private static final int BOX_H   = 120;
    /**
     * Side of each colour or icon cell; with SWATCH_GAP the cells advance 16 px apiece.
     */
    private static final int SWATCH  = 14;
    private static final int SWATCH_GAP = 2;

    private final BlockPos tagPos;
    private final LabelData initialLabel;

    /**
     * Created in init, so it is null until the screen is initialised; submit falls back to empty
     * text in that case.
     */
    private MultiLineEditBox editor;
    /**
     * Current form selections, seeded from the initial label and overwritten by the cell lambdas
     * and the slider; submit reads them as they stand.
     */
    private byte colorIdx;
    private byte iconId;
    private byte radius;

    public SignalTagEditScreen(BlockPos pos, LabelData initial) {
        super(Component.translatable("screen.redstone_inspector.signal_tag"));
        this.tagPos = pos;
        // A null label is treated as the empty label, so the getters below never run on null.
        this.initialLabel = initial == null ? LabelData.empty() : initial;
        this.colorIdx = this.initialLabel.colorIdx();
        this.iconId = this.initialLabel.iconId();
        this.radius = this.initialLabel.radiusOverride();
    }

    @Override
    protected void init() {
        int x = (width - BOX_W) / 2;
        int y = (height - BOX_H) / 2 - 40;

        editor = MultiLineEditBox.builder()
                .setX(x).setY(y)
                .setShowBackground(true).setShowDecorations(true)
                .setTextColor(0xFFE8DCB8)
                .setTextShadow(true)
                .setPlaceholder(Component.translatable("screen.redstone_inspector.signal_tag.placeholder"))
                .build(font, BOX_W, BOX_H, Component.translatable("screen.redstone_inspector.signal_tag"));
        editor.setCharacterLimit(LabelData.MAX_CHARS);
        editor.setValue(initialLabel.text());
        addRenderableWidget(editor);

        int colorY = y + BOX_H + 24;
        // Row width is the cell count times the 16 px stride minus the trailing gap; with 16
        // palette entries that is 16*16-2 = 254 px, and colorX0 centres it.
        int colorRowW = (SWATCH + SWATCH_GAP) * LabelData.PALETTE_SIZE - SWATCH_GAP;
        int colorX0 = (width - colorRowW) / 2;
        for (int i = 0; i < LabelData.PALETTE_SIZE; i++) {
            // A final copy is needed for the lambdas. Swatch i selects palette entry i, so
            // PALETTE_ARGB needs at least 16 entries.
            final byte idx = (byte) i;
            // Each swatch gets its own selected test and pick action over the shared colorIdx
            // field, so clicking one swatch moves the white outline to it on the next frame.
            addRenderableWidget(new SwatchButton(
                    colorX0 + (SWATCH + SWATCH_GAP) * i, colorY,
                    SWATCH, SWATCH,
                    LabelData.PALETTE_ARGB[i],
                    () -> colorIdx == idx,
                    () -> colorIdx = idx));
        }

        int iconY = colorY + SWATCH + 6;
        // Same centring as the colour row; with 9 icons the row is 9*16-2 = 142 px.
        int iconRowW = (SWATCH + SWATCH_GAP) * LabelData.ICON_COUNT - SWATCH_GAP;
        int iconX0 = (width - iconRowW) / 2;
        for (int i = 0; i < LabelData.ICON_COUNT; i++) {
            final byte id = (byte) i;
            addRenderableWidget(new IconButton(
                    iconX0 + (SWATCH + SWATCH_GAP) * i, iconY,
                    SWATCH, SWATCH,
                    id,
                    () -> iconId == id,
                    () -> iconId = id));
        }

        int sliderY = iconY + SWATCH + 6;
        // The slider starts from the radius field rather than from initialLabel, so a repeated
        // init keeps the value already chosen.
        addRenderableWidget(new RadiusSlider(width / 2 - 110, sliderY, 220, 20, radius));

        int btnY = sliderY + 26;
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> submit())
                .bounds(width / 2 - 105, btnY, 100, 20).build());
        // Cancel closes the screen without sending anything, discarding the edits.
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> {
            if (minecraft != null) minecraft.setScreen(null);
        }).bounds(width / 2 + 5, btnY, 100, 20).build());

        setInitialFocus(editor);
    }

    /**
     * Sends the form as it stands; the position and label travel in one payload, and the screen
     * closes right after sending without waiting for a reply.
     */
    private void submit() {
        String text = editor == null ? "" : editor.getValue();
        LabelData out = new LabelData(text, colorIdx, iconId, radius);
        ClientPlayNetworking.send(new SignalTagEditRequestPayload(tagPos, out));
        if (minecraft != null) minecraft.setScreen(null);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // The translucent dim is filled before super draws the widgets so they sit on top of it,
        // and the title is drawn last at y 24.
        g.fill(0, 0, width, height, 0x60000000);
        super.extractRenderState(g, mouseX, mouseY, delta);
        g.centeredText(font, title, width / 2, 24, 0xFFFFFFFF);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the editor is open.
        return false;
    }

    // --------------------------------------------------------------------

    /** Flat square color swatch, click to set. */
    private static final class SwatchButton extends AbstractWidget {
        private final int rgb;
        private final BooleanSupplier selected;
        private final Runnable onPick;

        SwatchButton(int x, int y, int w, int h, int rgb, BooleanSupplier selected, Runnable onPick) {
            super(x, y, w, h, Component.empty());
            this.rgb = rgb;
            this.selected = selected;
            this.onPick = onPick;
        }

        @Override
        public void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
            // Border priority is selected, then hovered, then idle; the first fill is one pixel
            // larger on every side and the second covers its middle, leaving a 1 px frame.
            int border = selected.getAsBoolean() ? 0xFFFFFFFF : isHovered() ? 0xFFB0B0B0 : 0xFF202020;
            g.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, border);
            g.fill(getX(), getY(), getX() + width, getY() + height, rgb);
        }

        @Override
        public void onClick(MouseButtonEvent event, boolean doubleClick) {
            // The click event itself is not inspected; the pick action only sets the shared field
            // in the screen.
            onPick.run();
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput out) {}
    }

    /** Icon cell — renders the icon's glyph on dark backdrop. */
    private static final class IconButton extends AbstractWidget {
        /**
         * Indexed by icon id, with entry 0 shown for the no-icon choice; init passes ids
         * 0..ICON_COUNT-1, so each of those needs an entry here.
         */
        private static final String[] GLYPHS = {
                "—", "!", "*", ">", "/", "o", "v", "x", "#"
        };
        private final byte id;
        private final BooleanSupplier selected;
        private final Runnable onPick;

        IconButton(int x, int y, int w, int h, byte id, BooleanSupplier selected, Runnable onPick) {
            super(x, y, w, h, Component.empty());
            this.id = id;
            this.selected = selected;
            this.onPick = onPick;
        }

        @Override
        public void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
            int border = selected.getAsBoolean() ? 0xFFFFFFFF : isHovered() ? 0xFFB0B0B0 : 0xFF202020;
            g.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, border);
            g.fill(getX(), getY(), getX() + width, getY() + height, 0xFF383028);
            Minecraft mc = Minecraft.getInstance();
            String glyph = GLYPHS[id & 0xFF];
            int tw = mc.font.width(glyph);
            int th = mc.font.lineHeight;
            // The glyph is centred by its measured width and the font line height, then nudged
            // down one pixel.
            g.text(mc.font, glyph, getX() + (width - tw) / 2, getY() + (height - th) / 2 + 1, 0xFFE8DCB8, true);
        }

        @Override
        public void onClick(MouseButtonEvent event, boolean doubleClick) {
            onPick.run();
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput out) {}
    }

    /** 0..31 slider mapped to "0 = default, 1..31 = N blocks". */
    private final class RadiusSlider extends AbstractSliderButton {
        /**
         * The slider holds a 0..1 value, so the byte radius is divided by 31; a radius of 10
         * starts at 10/31 ≈ 0.323. updateMessage runs here so the label shows before any drag.
         */
        RadiusSlider(int x, int y, int w, int h, byte initial) {
            super(x, y, w, h, Component.empty(), initial / 31.0);
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // Maps back by rounding value*31: 0.323*31 ≈ 10.0 gives 10 blocks, and 0 shows
            // default, where the renderer falls back to the global goggles range.
            int v = (int) Math.round(this.value * 31);
            setMessage(Component.literal(v == 0 ? "Visibility: default" : "Visibility: " + v + " blocks"));
        }

        @Override
        protected void applyValue() {
            // Only applyValue writes the shared radius field that submit reads; updateMessage
            // changes just the text.
            SignalTagEditScreen.this.radius = (byte) Math.round(this.value * 31);
        }
    }
}
