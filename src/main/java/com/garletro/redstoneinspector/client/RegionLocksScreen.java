package com.garletro.redstoneinspector.client;

import com.garletro.redstoneinspector.network.RegionLockSetPayload;
import com.garletro.redstoneinspector.store.RegionData;

import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Keybind-opened region-locks hub.
 *
 * <p>Centered view: lists every known region (from
 * {@link RegionLabelClientStore}) with a per-row lock toggle.
 *
 * <p>Clicking a row's lock button sends a {@link RegionLockSetPayload} to
 * the server; the row state shown comes from {@link RegionLockClientStore},
 * with no client-side optimistic flip.
 */

public class RegionLocksScreen extends Screen {

    /** Top of the close-button row. */
    private static final int LIST_TOP = 36;
    private static final int ROW_H = 22;
    private static final int PANEL_W = 360;

    public RegionLocksScreen() {
        super(Component.translatable("redstone_inspector.locks.title"));
    }

    @Override
    protected void init() {
        layoutWidgets();
    }

    void layoutWidgets() {
        // init can run again, for example on resize, so old buttons are cleared first to avoid
        // duplicates.
        clearWidgets();
        // The panel is at most 360 wide and shrinks to keep a 12 px margin on each side, but never
        // below 280. For example, a width of 300 gives 276, which is clamped to 280.
        int panelW = Math.max(280, Math.min(PANEL_W, width - 24));
        int rowX = width / 2 - panelW / 2;
        int y = LIST_TOP;

        // Close button at top-right.
        addRenderableWidget(Button.builder(
            Component.translatable("redstone_inspector.hub.close"),
            b -> onClose()
        ).bounds(rowX + panelW - 60, y, 60, 20).build());

        // The close button is 20 high plus a 6 px gap, so rows start at 62. extractRenderState
        // repeats this offset.
        y += 26;

        // One row per region: label name on the left, lock toggle on the right.
        for (RegionData rd : RegionLabelClientStore.all()) {
            UUID id = rd.id();
            // The lock state is read once per layout; the lock sync receiver lays the open screen
            // out again, so the button label and the requested state follow the store.
            boolean locked = RegionLockClientStore.isLocked(id);
            Component label = locked
                ? Component.translatable("redstone_inspector.locks.unlock")
                : Component.translatable("redstone_inspector.locks.lock");
            addRenderableWidget(Button.builder(label, b -> {
                // Sends the opposite of the state captured at layout. The row changes only once
                // RegionLockClientStore is updated.
                ClientPlayNetworking.send(new RegionLockSetPayload(id, !locked));
            }).bounds(rowX + panelW - 86, y, 86, 20).build());
            y += ROW_H;
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // Translucent full-screen backdrop so the world stays visible underneath.
        g.fill(0, 0, width, height, 0x90000000);
        super.extractRenderState(g, mouseX, mouseY, delta);
        g.centeredText(font, title, width / 2, 12, 0xFFFFFFFF);

        // Must match the sizing in layoutWidgets so each row's text lines up with its button.
        int panelW = Math.max(280, Math.min(PANEL_W, width - 24));
        int rowX = width / 2 - panelW / 2;

        int y = LIST_TOP + 26;  // matches the first button row

        if (RegionLabelClientStore.all().isEmpty()) {
            g.centeredText(font,
                Component.translatable("redstone_inspector.locks.no_regions"),
                width / 2, y + 20, 0xFFAAAAAA);
            return;
        }

        // Iterates the same store as layoutWidgets, so row i's text sits beside row i's button as
        // long as the store's order doesn't change between calls.
        for (RegionData rd : RegionLabelClientStore.all()) {
            boolean locked = RegionLockClientStore.isLocked(rd.id());
            String name = rd.name().isEmpty() ? "(unnamed)" : rd.name();
            String chip = locked ? "[LOCKED] " : "";
            int color = locked ? 0xFFE36F7E : 0xFFFFFFFF;
            g.text(font, Component.literal(chip + name), rowX + 4, y + 7, color, false);
            y += ROW_H;
        }
    }
}
