package com.garletro.redstoneinspector.client;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Unified hub for the player's bookmarks. Lists each bookmark with a
 * Go (teleport) / Rename / Delete row, plus an "Add current location"
 * button at the bottom that captures the player's pos + dimension +
 * yaw/pitch with a default name of "<x> <y> <z>".
 *
 * <p>Bookmarks are purely client-side. They're not synced to the server
 * or to teammates; the persistence layer is
 * {@code <runDir>/config/redstone_inspector_bookmarks.json}.
 *
 * <p>The "Go" button issues a server command:
 *   - Same-dimension jump: {@code tp @s x y z yaw pitch}
 *   - Cross-dimension jump: {@code execute in <dim> run tp @s x y z yaw pitch}
 */
public class BookmarksScreen extends Screen {
    private static final int LIST_TOP = 32;
    /**
     * Includes a 2px gap: row backgrounds are drawn ROW_H - 2 tall.
     */
    private static final int ROW_H = 22;
    private static final int PANEL_W = 360;
    private static final int RENAME_W = 220;

    /** When non-null, the row matching this id is in inline-rename mode. */
    private UUID renamingId = null;
    private EditBox renameField;
    /** When non-null, the delete button for this bookmark is awaiting confirmation. */
    private UUID pendingDeleteId = null;
    /**
     * Wall-clock millis of the first delete click. The second click confirms only within 3000 ms
     * of it.
     */
    private long pendingDeleteShownAt = 0L;

    public BookmarksScreen() {
        super(Component.translatable("redstone_inspector.bookmarks.title"));
    }

    @Override
    protected void init() {
        BookmarkStore.ensureLoaded();
        // layoutWidgets() clears and rebuilds every widget. Each state change below calls it
        // again.
        layoutWidgets();
    }

    private void layoutWidgets() {
        clearWidgets();
        // Panel width is clamped to 220..360 with a 12px margin each side. For example, screen
        // width 300 gives 276.
        int panelW = Math.max(220, Math.min(PANEL_W, width - 24));
        int rowX = width / 2 - panelW / 2;
        // Leaves 136px of the panel beside the field for Confirm and Cancel. A 360 panel gives 220,
        // and a 276 panel gives 140.
        int renameW = Math.min(RENAME_W, panelW - 136);

        int y = LIST_TOP;
        List<BookmarkStore.Bookmark> all = BookmarkStore.all();
        for (BookmarkStore.Bookmark b : all) {
            final UUID id = b.id();

            if (id.equals(renamingId)) {
                // Inline rename row: text field + Confirm + Cancel.
                renameField = new EditBox(font, rowX + 4, y + 1, renameW, 20,
                        Component.translatable("redstone_inspector.bookmarks.rename"));
                renameField.setMaxLength(48);
                renameField.setValue(b.name());
                addRenderableWidget(renameField);
                addRenderableWidget(Button.builder(
                        Component.translatable("redstone_inspector.hub.confirm"),
                        x -> {
                            // Reads the field created by this same layout pass. The name is stored
                            // trimmed.
                            BookmarkStore.rename(id, renameField.getValue().trim());
                            renamingId = null;
                            layoutWidgets();
                        }).bounds(rowX + renameW + 8, y + 1, 60, 20).build());
                addRenderableWidget(Button.builder(
                        Component.translatable("gui.cancel"),
                        x -> {
                            renamingId = null;
                            layoutWidgets();
                        }).bounds(rowX + renameW + 72, y + 1, 60, 20).build());
                y += ROW_H;
                continue;
            }

            // Default row: Go, Rename, Delete.
            int goW = 64;
            addRenderableWidget(Button.builder(
                    Component.translatable("redstone_inspector.bookmarks.go"),
                    x -> {
                        teleport(b);
                        onClose();
                    }).bounds(rowX + panelW - goW * 3 - 12, y + 1, goW, 20).build());
            addRenderableWidget(Button.builder(
                    Component.translatable("redstone_inspector.bookmarks.rename"),
                    x -> {
                        renamingId = id;
                        layoutWidgets();
                    }).bounds(rowX + panelW - goW * 2 - 8, y + 1, goW, 20).build());
            // Checked only at layout time. A "confirm" label stays shown after 3 s until the next
            // rebuild.
            boolean pending = id.equals(pendingDeleteId)
                    && System.currentTimeMillis() - pendingDeleteShownAt < 3000L;
            Component delLabel = pending
                    ? Component.translatable("redstone_inspector.hub.confirm").copy().withStyle(ChatFormatting.RED)
                    : Component.translatable("redstone_inspector.hub.delete");
            addRenderableWidget(Button.builder(delLabel, x -> {
                // The clock is re-checked on click, so a stale "confirm" label acts as a first
                // click. Clicking another row moves the pending state to that row.
                boolean nowPending = id.equals(pendingDeleteId)
                        && System.currentTimeMillis() - pendingDeleteShownAt < 3000L;
                if (nowPending) {
                    BookmarkStore.delete(id);
                    pendingDeleteId = null;
                } else {
                    pendingDeleteId = id;
                    pendingDeleteShownAt = System.currentTimeMillis();
                }
                layoutWidgets();
            }).bounds(rowX + panelW - goW - 4, y + 1, goW, 20).build());

            y += ROW_H;
        }

        // Bottom: "Add current location" then "Close".
        addRenderableWidget(Button.builder(
                Component.translatable("redstone_inspector.bookmarks.add"),
                x -> {
                    captureCurrent();
                    layoutWidgets();
                }).bounds(width / 2 - 80, y + 2, 160, 20).build());

        addRenderableWidget(Button.builder(
                Component.translatable("redstone_inspector.hub.close"),
                x -> onClose())
                .bounds(width / 2 - 50, height - 28, 100, 20).build());
    }

    private void captureCurrent() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        ClientLevel lvl = mc.level;
        if (p == null || lvl == null) return;
        ResourceKey<Level> dim = lvl.dimension();
        // floor rather than an int cast, so negative coordinates round down: -0.5 becomes -1.
        String defaultName = String.format("%d %d %d",
                (int) Math.floor(p.getX()),
                (int) Math.floor(p.getY()),
                (int) Math.floor(p.getZ()));
        // The dimension is stored as the full identifier string. teleport() compares it verbatim
        // with the current level's id.
        BookmarkStore.add(defaultName, dim.identifier().toString(),
                p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot());
    }

    /**
     * Issue the right tp command for the bookmark: same-dim vs cross-dim.
     * Sent through the client connection's normal command-send path; the
     * server runs the TP.
     */
    private void teleport(BookmarkStore.Bookmark b) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() == null || mc.player == null) return;
        ClientLevel lvl = mc.level;
        String currentDim = lvl == null ? "" : lvl.dimension().identifier().toString();
        String cmd;
        if (b.dimensionId().equals(currentDim)) {
            // Locale.ROOT forces '.' decimals so the command parses under comma-decimal locales.
            // Coordinates keep 2 decimals (12.345 becomes 12.35), and yaw and pitch keep 1.
            cmd = String.format(Locale.ROOT, "tp @s %.2f %.2f %.2f %.1f %.1f",
                    b.x(), b.y(), b.z(), b.yaw(), b.pitch());
        } else {
            cmd = String.format(Locale.ROOT, "execute in %s run tp @s %.2f %.2f %.2f %.1f %.1f",
                    b.dimensionId(), b.x(), b.y(), b.z(), b.yaw(), b.pitch());
        }
        mc.getConnection().sendCommand(cmd);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // Drawn before the widgets so the buttons appear over the dimmed backdrop.
        g.fill(0, 0, width, height, 0x90000000);
        super.extractRenderState(g, mouseX, mouseY, delta);
        int titleW = font.width(title);
        // The 16px icon ends 4px left of the centered title.
        int iconX = width / 2 - titleW / 2 - 20;
        Identifier icon =
                Identifier.fromNamespaceAndPath(
                        "redstone_inspector", "textures/gui/hub/bookmarks_open.png");
        g.blit(RenderPipelines.GUI_TEXTURED,
                icon, iconX, 8, 0.0F, 0.0F, 16, 16, 16, 16);
        g.centeredText(font, title, width / 2, 12, 0xFFFFFFFF);

        // Must match the layoutWidgets() computation, or the text rows drift away from their
        // buttons.
        int panelW = Math.max(220, Math.min(PANEL_W, width - 24));
        int rowX = width / 2 - panelW / 2;

        // Render rows: each non-renaming row gets a background + the name + dim/coord subtitle.
        int y = LIST_TOP;
        for (BookmarkStore.Bookmark b : BookmarkStore.all()) {
            // The renaming row still advances y so the following rows stay aligned with their
            // widgets.
            if (b.id().equals(renamingId)) { y += ROW_H; continue; }
            g.fill(rowX, y, rowX + panelW, y + ROW_H - 2, 0x40FFFFFF);
            // Rounded here, while the default name floors. For example, x = 10.6 shows 11 here but
            // 10 in the name.
            String coords = String.format("%.0f %.0f %.0f", b.x(), b.y(), b.z());
            String dim = stripCommonPrefix(b.dimensionId());
            // name line
            g.text(font, Component.literal(b.name()),
                    rowX + 6, y + 3, 0xFFFFFFFF, false);
            // subtitle line: dim + coords
            g.text(font, Component.literal(dim + "  " + coords),
                    rowX + 6, y + 12, 0xFFAAAAAA, false);
            y += ROW_H;
        }
    }

    private static String stripCommonPrefix(String id) {
        // Only the "minecraft:" namespace is shortened: "minecraft:the_nether" becomes
        // "the_nether". Other namespaces are kept.
        return id.startsWith("minecraft:") ? id.substring("minecraft:".length()) : id;
    }

    @Override public boolean isPauseScreen() { return false; }
}
