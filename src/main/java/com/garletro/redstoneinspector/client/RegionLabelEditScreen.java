package com.garletro.redstoneinspector.client;

import com.garletro.redstoneinspector.network.RegionLabelEditRequestPayload;
import com.garletro.redstoneinspector.store.RegionData;

import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.AABB;

/**
 * Modal label editor for flux regions: a name field, a color picker, and a
 * volume and bounds readout on a card over a dimmed backdrop.
 *
 * <p>The {@code Save} button is disabled until the name is non-empty. Cancel
 * (or {@code Esc}) closes without sending anything.</p>
 *
 * <p>Saving builds a {@link RegionData} and sends it to the server via
 * {@link RegionLabelEditRequestPayload}.</p>
 */
public class RegionLabelEditScreen extends Screen {
    /** Card width. */
    private static final int CARD_W = 280;
    /** Width of the label column. */
    private static final int LABEL_W = 56;
    /**
     * 56 label + 10 gap + 204 field = 270, which leaves a 10 px right margin inside the 280 px
     * card.
     */
    private static final int FIELD_W = 204;

    /** Single-line text field height. */
    private static final int FIELD_H = 18;
    /** Vertical gap between rows. */
    private static final int ROW_GAP = 10;

    /** Modal background & border. */
    private static final int BG_COLOR     = 0xC0181818;
    private static final int BORDER_COLOR = 0xFF6B6B6B;
    private static final int HEADER_COLOR = 0xFFFFD080; // gold accent
    private static final int LABEL_COLOR  = 0xFFB0B0B0;
    private static final int VALUE_COLOR  = 0xFFE8E8E8;

    /**
     * For an existing region the id is kept, so saving sends the same id back. A new region gets a
     * random one.
     */
    private final UUID id;
    private final AABB bbox;
    private final String initialName;
    private int currentColor;
    private final String authorName;
    private final long createdMs;

    private EditBox nameField;
    private ColorPickerWidget colorPicker;
    private Button saveButton;

    /** Open the screen for a NEW region covering the supplied AABB. The id is
     *  generated client-side. */
    public RegionLabelEditScreen(AABB bbox, String authorName) {
        super(Component.translatable("redstone_inspector.regions.label_screen_title"));
        this.id = UUID.randomUUID();
        this.bbox = bbox;
        this.initialName = "";
        // The colour is seeded from autoColor of the empty name. It is not recomputed as the name
        // is typed.
        this.currentColor = RegionData.autoColor("");
        this.authorName = authorName;
        // Author and creation time are captured when the screen opens, not when Save is pressed.
        this.createdMs = System.currentTimeMillis();
    }

    /** Open the screen for an EXISTING region. Same UI, prefilled with the
     *  region's values. */
    public RegionLabelEditScreen(RegionData existing) {
        super(Component.translatable("redstone_inspector.regions.label_screen_title"));
        this.id = existing.id();
        this.bbox = existing.bbox();
        this.initialName = existing.name();
        this.currentColor = existing.colorArgb();
        this.authorName = existing.authorName();
        // Editing keeps the original author and creation time.
        this.createdMs = existing.createdEpochMs();
    }

    @Override
    protected void init() {
        int cardX = (this.width - CARD_W) / 2;
        // Centres the card vertically. For height 480, cardY = 240 - 122 = 118.
        int cardY = (this.height / 2) - (cardHeight() / 2);

        // Row 1 — name field.
        int rowY = cardY + 28;
        int fieldX = cardX + LABEL_W + 10;
        // A second init (a window resize) keeps the name typed so far.
        String name = nameField != null ? nameField.getValue() : initialName;
        nameField = new EditBox(this.font, fieldX, rowY, FIELD_W, FIELD_H, Component.empty());
        nameField.setMaxLength(64);
        nameField.setValue(name);
        // saveButton is built after this field, so it can still be null here. Its starting state
        // is set explicitly once it exists.
        nameField.setResponder(s -> {
            if (saveButton != null) saveButton.active = !s.trim().isEmpty();
        });
        addRenderableWidget(nameField);
        rowY += FIELD_H + ROW_GAP;

        // Row 2 — color picker; the row label sits to the left.
        int pickerX = cardX + 100;
        colorPicker = new ColorPickerWidget(
            pickerX, rowY,
            currentColor,
            c -> currentColor = c);
        addRenderableWidget(colorPicker);
        rowY += 100;
        rowY += 50;

        // Buttons row at the bottom.
        int btnW = 88;
        // The button row sits 30 px above the card's bottom edge (offset 214 of 244).
        int btnY = cardY + cardHeight() - 30;
        saveButton = Button.builder(Component.translatable("redstone_inspector.regions.label_screen_save"),
                b -> save())
            // Save stays disabled until the name is non-empty.
            .bounds(this.width / 2 - btnW - 4, btnY, btnW, 20)
            .build();
        // An existing region with a name opens with Save enabled. A new region opens with it
        // disabled.
        saveButton.active = !name.trim().isEmpty();
        addRenderableWidget(saveButton);

        addRenderableWidget(Button.builder(Component.translatable("redstone_inspector.regions.label_screen_cancel"),
                b -> this.onClose())
            .bounds(this.width / 2 + 4, btnY, btnW, 20)
            .build());

        setInitialFocus(nameField);
    }

    private int cardHeight() {
        // Fixed height covering the name, color, info and button rows.
        return 244;
    }

    private void save() {
        String name = nameField.getValue().trim();
        // Blocks a whitespace-only name even if Save was somehow clicked. The name that gets sent
        // is always trimmed.
        if (name.isEmpty()) return;
        RegionData data = new RegionData(
            id, bbox, name, currentColor, authorName, createdMs);
        // The screen closes as soon as the request is sent, without waiting for any server reply.
        ClientPlayNetworking.send(new RegionLabelEditRequestPayload(data));
        onClose();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Full-screen dim, 0x70000000 ≈ 44% opaque black.
        g.fill(0, 0, this.width, this.height, 0x70000000);

        // Card.
        int cardX = (this.width - CARD_W) / 2;
        // This must match the formula in init() so the drawn card lines up with the widgets.
        int cardY = (this.height / 2) - (cardHeight() / 2);
        drawCard(g, cardX, cardY, CARD_W, cardHeight());

        // Render the widgets on top of the card.
        super.extractRenderState(g, mouseX, mouseY, partialTick);

        // Title + "by author" subtitle.
        g.centeredText(this.font, this.title, this.width / 2, cardY + 8, HEADER_COLOR);
        Component byline = Component.translatable("redstone_inspector.regions.label_screen_byline",
            authorName);
        g.centeredText(this.font, byline, this.width / 2, cardY + 20, LABEL_COLOR);

        // Row 1 — name label to the left of the EditBox.
        int labelX = cardX + 10;
        int rowY = cardY + 28;
        g.text(this.font, Component.translatable("redstone_inspector.regions.field_name"),
            labelX, rowY + 5, LABEL_COLOR, false);
        rowY += FIELD_H + ROW_GAP;

        // Row 2 — color (label + small live swatch of the current color so the
        // user has a colour confirmation alongside the ring grid).
        g.text(this.font, Component.translatable("redstone_inspector.regions.field_color"),
            labelX, rowY + 4, LABEL_COLOR, false);
        int swatchX = labelX + 36;
        int swatchY = rowY + 2;
        g.fill(swatchX - 1, swatchY - 1, swatchX + 13, swatchY + 13, 0xFF202020);
        g.fill(swatchX, swatchY, swatchX + 12, swatchY + 12, currentColor);
        rowY += 100;

        // Bounds info — size (W × H × D) + volume, then (X,Y,Z) → (X,Y,Z).
        long w = Math.max(1, Math.round(bbox.maxX - bbox.minX));
        long h = Math.max(1, Math.round(bbox.maxY - bbox.minY));
        long d = Math.max(1, Math.round(bbox.maxZ - bbox.minZ));
        // The product is a long so very large boxes cannot overflow int.
        long volume = w * h * d;
        g.text(this.font, Component.translatable("redstone_inspector.regions.field_volume"),
            labelX, rowY + 5, LABEL_COLOR, false);
        Component vol = Component.translatable("redstone_inspector.regions.volume_value",
            w, h, d, formatNumber(volume));
        g.text(this.font, vol, labelX + LABEL_W + 10, rowY + 5, VALUE_COLOR, false);
        rowY += 22;

        g.text(this.font, Component.translatable("redstone_inspector.regions.field_bounds"),
            labelX, rowY + 5, LABEL_COLOR, false);
        // The max corner is the exclusive upper bound, one past the far block. Blocks 2..5 on X
        // show as 2 → 6.
        String bounds = String.format("(%d, %d, %d) → (%d, %d, %d)",
            (int) bbox.minX, (int) bbox.minY, (int) bbox.minZ,
            (int) bbox.maxX, (int) bbox.maxY, (int) bbox.maxZ);
        g.text(this.font, bounds, labelX + LABEL_W + 10, rowY + 5, VALUE_COLOR, false);
    }

    /** Draw the modal card chrome — drop shadow, translucent fill,
     *  1-px hairline border, and a separator line under the title. */
    private static void drawCard(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        // Drop shadow (offset 2px, half alpha).
        g.fill(x + 2, y + 2, x + w + 2, y + h + 2, 0x80000000);
        // Card body.
        g.fill(x, y, x + w, y + h, BG_COLOR);
        // 1-px hairline border.
        g.fill(x,         y,         x + w,         y + 1,        BORDER_COLOR);
        g.fill(x,         y + h - 1, x + w,         y + h,        BORDER_COLOR);
        g.fill(x,         y,         x + 1,         y + h,        BORDER_COLOR);
        g.fill(x + w - 1, y,         x + w,         y + h,        BORDER_COLOR);
        // Separator line under the title.
        g.fill(x + 8, y + 25, x + w - 8, y + 26, 0xFF404040);
    }

    /** Compact human-readable count: {@code "30"}, {@code "1.5k"},
     *  {@code "5.0M"}. Used for the volume display in the modal. */
    private static String formatNumber(long n) {
        // Examples: 140 → "140", 150000 → "150.0k". String.format uses the default locale, so the
        // decimal separator can be a comma.
        if (n < 1000L) return Long.toString(n);
        if (n < 1_000_000L) return String.format("%.1fk", n / 1000.0);
        if (n < 1_000_000_000L) return String.format("%.1fM", n / 1_000_000.0);
        return String.format("%.1fG", n / 1_000_000_000.0);
    }

    @Override
    public boolean isPauseScreen() {
        // The modal doesn't pause the game.
        return false;
    }

    @Override
    public void removed() {
        // Guards against the picker never having been built. A failure in close() is swallowed so
        // super.removed() still runs.
        if (colorPicker != null) {
            try { colorPicker.close(); } catch (Exception ignored) {}
        }
        super.removed();
    }
}
