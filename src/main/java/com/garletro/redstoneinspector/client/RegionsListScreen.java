package com.garletro.redstoneinspector.client;

import com.garletro.redstoneinspector.network.RegionLabelDeleteRequestPayload;
import com.garletro.redstoneinspector.store.RegionData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Modal list screen showing all loaded user-defined regions with a footprint thumbnail,
 * colour swatch, short id, name and distance to the player.
 *
 * <p>Opened via Flux Goggles + L ({@link RegionsListHotkey}). Sortable by Name or Distance
 * by clicking the column headers.
 *
 * <p>Clicking a row expands it inline ({@link #expandedId}): the expanded panel reveals the
 * raw AABB coordinates and a 4-button action row — Rename / Recolor (both open
 * {@link RegionLabelEditScreen}), Delete (two-click confirm), and Teleport (creative only,
 * enabled by {@link Button#active}).
 */
public class RegionsListScreen extends Screen {
    /**
     * Y of the first row. Column headers are drawn 10 px above it.
     */
    private static final int ROW_TOP = 32;
    private static final int ROW_H = 18;
    private static final int ROW_W = 300;
    /**
     * Extra height added under an expanded row. layoutWidgets and extractRenderState must both add
     * it, or buttons and text drift apart.
     */
    private static final int EXPANDED_PANEL_H = 50;
    /** Colour swatch drawn at the left of each row. */
    private static final int SWATCH = 8;
    /** Footprint thumbnail width on the left edge of the row. */
    private static final int THUMB_W = 36;
    /** Footprint thumbnail height. */
    private static final int THUMB_H = 14;
    private static final int NAME_HEADER_X_OFFSET = -144;
    private static final int DIST_HEADER_X_OFFSET = 100;
    private static final int HEADER_Y = 22;
    private static final int HEADER_HIT_H = 10;
    private static final int HEADER_HIT_W = 64;

    private enum Sort { DISTANCE, NAME }
    private Sort sort = Sort.DISTANCE;

    private List<RegionData> sorted = List.of();
    /** UUID of the row currently expanded into a detail panel, or null. At most one at a time. */
    private UUID expandedId = null;
    /** UUID that is awaiting delete confirmation (second click), or null. */
    private UUID pendingDeleteId = null;
    /**
     * Time of the first delete click. A second click counts as a confirm only within 3000 ms of
     * it.
     */
    private long pendingDeleteShownAt = 0L;

    public RegionsListScreen() {
        super(Component.translatable("redstone_inspector.regions.list_title"));
    }

    @Override
    protected void init() {
        // Runs on open and on every resize, so widgets are rebuilt for the current width.
        refresh();
    }

    void refresh() {
        // Without a player, distances are measured from the world origin.
        Vec3 eye = Minecraft.getInstance().player != null
                ? Minecraft.getInstance().player.getEyePosition()
                : Vec3.ZERO;
        List<RegionData> list = new ArrayList<>(RegionLabelClientStore.all());
        if (sort == Sort.DISTANCE) {
            // Squared distance gives the same order as true distance without the square root.
            list.sort(Comparator.comparingDouble(r -> {
                AABB b = r.bbox();
                double cx = (b.minX + b.maxX) * 0.5;
                double cy = (b.minY + b.maxY) * 0.5;
                double cz = (b.minZ + b.maxZ) * 0.5;
                return eye.distanceToSqr(cx, cy, cz);
            }));
        } else {
            // Sorts names case-insensitively, so "alpha" and "Beta" order alphabetically.
            list.sort(Comparator.comparing(RegionData::name, String.CASE_INSENSITIVE_ORDER));
        }
        sorted = list;
        // Old widgets must be cleared before re-adding, or every refresh stacks duplicate buttons.
        clearWidgets();
        layoutWidgets();
    }

    private void layoutWidgets() {
        // Click targets over the Name / Distance column headers; clicking one switches the sort
        // order.
        Button nameHeader = Button.builder(Component.empty(), b -> {
            sort = Sort.NAME;
            refresh();
        }).bounds(width / 2 + NAME_HEADER_X_OFFSET, 21, HEADER_HIT_W, HEADER_HIT_H).build();
        addRenderableWidget(nameHeader);

        Button distHeader = Button.builder(Component.empty(), b -> {
            sort = Sort.DISTANCE;
            refresh();
        }).bounds(width / 2 + DIST_HEADER_X_OFFSET, 21, HEADER_HIT_W, HEADER_HIT_H).build();
        addRenderableWidget(distHeader);

        int y = ROW_TOP;
        for (RegionData r : sorted) {
            var id = r.id();
            var rd = r;
            // Captured when the layout is built. This holds because every row click calls
            // refresh(), which rebuilds all buttons.
            boolean expanded = id.equals(expandedId);
            // Row-click button spans the row right of the thumbnail; click toggles expansion.
            int rowW = Math.max(220, Math.min(ROW_W, width - 24));
            // The left 40 px hold the 36-px thumbnail and are not part of the click target.
            int rowX = width / 2 - rowW / 2 + 40;
            int rowBtnW = rowW - 40;
            Button rowBtn = Button.builder(Component.empty(), b -> {
                        expandedId = expanded ? null : id;
                        pendingDeleteId = null;
                        refresh();
                    })
                    .bounds(rowX, y, rowBtnW, ROW_H)
                    .build();
            addRenderableWidget(rowBtn);
            // Must advance exactly as the render loop does (ROW_H, plus EXPANDED_PANEL_H when
            // expanded), or clicks miss their rows.
            y += ROW_H;

            // Expanded panel: 4 action buttons below the AABB coordinate line.
            if (expanded) {
                // Buttons sit 24 px below the row, under the AABB line drawn at row bottom + 6.
                int btnY = y + 24;
                int btnW = 60;
                int gap = 4;
                // 4 · 60 + 3 · 4 = 252 px, centred on the screen.
                int totalW = btnW * 4 + gap * 3;
                int btnX = width / 2 - totalW / 2;

                addRenderableWidget(Button.builder(
                        Component.translatable("redstone_inspector.regions.button_rename"),
                        b -> Minecraft.getInstance().setScreen(new RegionLabelEditScreen(rd)))
                        .bounds(btnX, btnY, btnW, 20).build());
                btnX += btnW + gap;

                addRenderableWidget(Button.builder(
                        Component.translatable("redstone_inspector.regions.button_recolor"),
                        b -> Minecraft.getInstance().setScreen(new RegionLabelEditScreen(rd)))
                        .bounds(btnX, btnY, btnW, 20).build());
                btnX += btnW + gap;

                // Delete — two-click confirm.
                boolean isPendingDelete = id.equals(pendingDeleteId)
                        && System.currentTimeMillis() - pendingDeleteShownAt < 3000L;
                // The label is chosen at layout time and shows the confirm text only within 3 s of
                // the first click.
                Component deleteLabel = isPendingDelete
                        ? Component.translatable("redstone_inspector.regions.button_delete_confirm")
                        : Component.translatable("redstone_inspector.regions.button_delete");
                addRenderableWidget(Button.builder(deleteLabel, b -> {
                    // Re-checked at click time, so a click after the window expires starts a new
                    // confirmation instead of deleting.
                    boolean nowPending = id.equals(pendingDeleteId)
                            && System.currentTimeMillis() - pendingDeleteShownAt < 3000L;
                    if (nowPending) {
                        // Sends only a request. The row collapses now; the region sync receiver
                        // refreshes the list again once the server has deleted it.
                        ClientPlayNetworking.send(new RegionLabelDeleteRequestPayload(id));
                        pendingDeleteId = null;
                        expandedId = null;
                        refresh();
                    } else {
                        pendingDeleteId = id;
                        pendingDeleteShownAt = System.currentTimeMillis();
                        refresh();
                    }
                }).bounds(btnX, btnY, btnW, 20).build());
                btnX += btnW + gap;

                // Teleport — creative only.
                boolean canTeleport = Minecraft.getInstance().player != null
                        && Minecraft.getInstance().player.getAbilities().instabuild;
                // Enabled only when the player has instabuild (creative). This is evaluated when
                // the layout is built.
                Button teleportBtn = Button.builder(
                        Component.translatable("redstone_inspector.regions.button_teleport"),
                        b -> teleport(rd))
                        .bounds(btnX, btnY, btnW, 20).build();
                teleportBtn.active = canTeleport;
                addRenderableWidget(teleportBtn);

                // The panel's extra height pushes every following row down.
                y += EXPANDED_PANEL_H;
            }
        }
    }

    /**
     * Paints a tiny plan-view footprint (top-down bounding-box silhouette) of {@code r}'s AABB
     * inside a fixed {@link #THUMB_W} × {@link #THUMB_H} thumbnail rect, scaled to fit. Drawn as
     * a filled rectangle in the region's label colour (forced opaque) on a dark framed background.
     *
     * <p>One scale factor is used for both axes, so the footprint's aspect is preserved.
     * Dimensions clamp to a minimum of 1 px so a 1-block-wide region still draws something visible.
     */
    private static void drawFootprintThumbnail(GuiGraphicsExtractor g, int x, int y, RegionData r) {
        AABB b = r.bbox();
        // Extents are clamped to at least one block, which also keeps the scale divisions finite.
        double w = Math.max(1.0, b.maxX - b.minX);
        double d = Math.max(1.0, b.maxZ - b.minZ);
        // Scales into the thumbnail minus a 2-px inset per side (32 × 10). For example, a 64 × 8
        // region gives s = min(0.5, 1.25) = 0.5, which draws 32 × 4.
        double sx = (THUMB_W - 4) / w;
        double sz = (THUMB_H - 4) / d;
        double s = Math.min(sx, sz);
        int rectW = Math.max(1, (int) Math.round(w * s));
        int rectH = Math.max(1, (int) Math.round(d * s));
        int rectX = x + (THUMB_W - rectW) / 2;
        int rectY = y + (THUMB_H - rectH) / 2;
        // Backdrop.
        g.fill(x, y, x + THUMB_W, y + THUMB_H, 0xFF1A1A1A);
        // 1px grey frame.
        g.fill(x, y, x + THUMB_W, y + 1, 0xFF404040); // top
        g.fill(x, y + THUMB_H - 1, x + THUMB_W, y + THUMB_H, 0xFF404040); // bottom
        g.fill(x, y, x + 1, y + THUMB_H, 0xFF404040); // left
        g.fill(x + THUMB_W - 1, y, x + THUMB_W, y + THUMB_H, 0xFF404040); // right
        // Filled silhouette in the label colour with full alpha.
        int rgb = (r.colorArgb() & 0x00FFFFFF) | 0xFF000000;
        g.fill(rectX, rectY, rectX + rectW, rectY + rectH, rgb);
    }

    /** Issues a {@code tp x y z} command to move the player to just above the region's
     *  top face at the AABB's horizontal centre, then closes the screen. No-op without a
     *  player or connection. */
    private void teleport(RegionData r) {
        AABB b = r.bbox();
        double cx = (b.minX + b.maxX) * 0.5;
        // One block above the top face, so the player does not land inside the region.
        double cy = b.maxY + 1.0;
        double cz = (b.minZ + b.maxZ) * 0.5;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.getConnection() == null) return;
        // Locale.ROOT keeps '.' as the decimal separator, which the command parser expects. The
        // command text carries no leading slash.
        mc.getConnection().sendCommand(String.format(Locale.ROOT, "tp %.1f %.1f %.1f", cx, cy, cz));
        // Closing the screen happens only after the command is sent. The early return keeps the
        // screen open.
        mc.setScreen(null);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // The dim backdrop is filled before super, so widgets draw over it.
        g.fill(0, 0, width, height, 0x60000000);
        super.extractRenderState(g, mouseX, mouseY, delta);

        g.centeredText(font, title, width / 2, 8, 0xFFFFFFFF);

        // Column headers. Highlight the active sort column.
        int nameColor = sort == Sort.NAME ? 0xFFFFFFFF : 0xFFAAAAAA;
        int distColor = sort == Sort.DISTANCE ? 0xFFFFFFFF : 0xFFAAAAAA;
        g.text(font, Component.translatable("redstone_inspector.regions.column_name"),
                width / 2 + NAME_HEADER_X_OFFSET, ROW_TOP - 10, nameColor, false);
        g.text(font, Component.translatable("redstone_inspector.regions.column_distance"),
                width / 2 + DIST_HEADER_X_OFFSET, ROW_TOP - 10, distColor, false);

        // Per-row thumbnail + colour swatch + id + name + distance.
        Vec3 eye = Minecraft.getInstance().player != null
                ? Minecraft.getInstance().player.getEyePosition()
                : Vec3.ZERO;
        int y = ROW_TOP;
        // Same row geometry as layoutWidgets, so drawn rows line up with their click targets.
        int rowW = Math.max(220, Math.min(ROW_W, width - 24));
        int rowAreaLeft = width / 2 - rowW / 2;
        int rowBtnLeft = rowAreaLeft + 40;
        for (RegionData r : sorted) {
            boolean expanded = r.id().equals(expandedId);

            // Footprint thumbnail: top-down plan view of the region's bounding box, scaled to fit
            // a fixed-size gutter on the row's left edge.
            int thumbX = rowAreaLeft;
            int thumbY = y + 2;
            drawFootprintThumbnail(g, thumbX, thumbY, r);

            // Colour swatch at left of the row's clickable area.
            int sx = rowBtnLeft + 4;
            int sy = y + (ROW_H - SWATCH) / 2;
            // The swatch uses the raw ARGB, so a translucent label colour stays translucent here,
            // unlike the thumbnail.
            g.fill(sx, sy, sx + SWATCH, sy + SWATCH, r.colorArgb());

            // ShortId (grey) + name (white). ShortId sized first so we can offset the name.
            String idTag = "#" + r.shortId();
            int idX = sx + SWATCH + 4;
            int idY = y + (ROW_H - SWATCH) / 2;
            g.text(font, Component.literal(idTag), idX, idY, 0xFF888888, false);
            int idWidth = font.width(idTag);
            String displayName = r.name().isEmpty() ? "(unnamed)" : r.name();
            g.text(font, Component.literal(displayName), idX + idWidth + 4, idY, 0xFFFFFFFF, false);

            // Distance to player eye, rendered flush-right.
            AABB b = r.bbox();
            double cx = (b.minX + b.maxX) * 0.5;
            double cy = (b.minY + b.maxY) * 0.5;
            double cz = (b.minZ + b.maxZ) * 0.5;
            // Shows the true distance rounded to whole blocks. Sorting uses the squared distance,
            // which gives the same order.
            int dist = (int) Math.round(eye.distanceTo(new Vec3(cx, cy, cz)));
            String distStr = String.valueOf(dist);
            // Right-aligned so the number ends at width/2 + 140.
            g.text(font, Component.literal(distStr),
                    width / 2 + DIST_HEADER_X_OFFSET + 40 - font.width(distStr),
                    idY, 0xFFAAAAAA, false);

            y += ROW_H;

            // Expanded panel: AABB min/max coords centered below the row.
            if (expanded) {
                // %.0f rounds each coordinate to a whole number for display.
                String aabbStr = String.format(
                        "min %.0f,%.0f,%.0f  max %.0f,%.0f,%.0f",
                        b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ);
                int tw = font.width(aabbStr);
                g.text(font, aabbStr, width / 2 - tw / 2, y + 6, 0xFFAAAAAA, false);
                y += EXPANDED_PANEL_H;
            }
        }
    }

    /**
     * The list does not pause the game, so a singleplayer world keeps ticking while it is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
