/*
 * Adds a HUD layer that, each frame, builds a list of text lines describing the region selected in
 * RegionStatsClientState and paints them in a translucent box near the bottom-right corner. It
 * draws nothing unless stats are enabled, a region id is set, and RegionLabelClientStore holds
 * that region. The lines are a header, rounded bbox dimensions with volume, the non-air count with
 * fill percent (or a too-large note), then one line per component entry. The box grows with the
 * widest line and the line count, and the ClientSettings offsets shift it.
 */
package com.garletro.redstoneinspector.client;

import com.garletro.redstoneinspector.store.RegionData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.AABB;

/**
 * Compact readout in the bottom-right of the HUD showing label + bbox dimensions + non-air
 * block count + per-block-item breakdown for the region tracked by
 * {@link RegionStatsClientState}. Only paints while that state is enabled and the region is
 * known to {@link RegionLabelClientStore}.
 */
public final class RegionStatsHudOverlay {
    private RegionStatsHudOverlay() {}

    /**
     * Key under which this element is attached to the HUD registry.
     */
    private static final Identifier HUD_ID = Identifier.fromNamespaceAndPath(
            "redstone_inspector", "region_stats_hud");

    public static void register() {
        // Attaching after the vanilla hotbar element places this layer relative to it in the HUD
        // element order.
        HudElementRegistry.attachElementAfter(VanillaHudElements.HOTBAR, HUD_ID, new HudReadout());
    }

    private static final class HudReadout implements HudElement {
        @Override
        public void extractRenderState(GuiGraphicsExtractor g, DeltaTracker delta) {
            // Each of these early returns leaves the frame without drawing, so a stale or unknown
            // region shows nothing.
            if (!RegionStatsClientState.enabled) return;
            UUID rid = RegionStatsClientState.regionId().orElse(null);
            if (rid == null) return;
            Minecraft mc = Minecraft.getInstance();
            RegionData region = RegionLabelClientStore.get(rid).orElse(null);
            if (region == null) return;

            Font font = mc.font;
            final int lineH = 11;
            final int margin = 4;
            final int padding = 6;
            final int slotH = 40; // vertical offset of the box above the screen's bottom margin

            List<Component> lines = new ArrayList<>();
            String header = region.name().isEmpty() ? "(unnamed region)" : region.name();
            lines.add(Component.literal("[Stats] " + header).copy().withStyle(ChatFormatting.AQUA));

            AABB bb = region.bbox();
            // Each dimension is the rounded extent of the box, e.g. minX 0 and maxX 5 give dx 5;
            // the volume shown comes from the state, not from dx*dy*dz.
            int dx = (int) Math.round(bb.maxX - bb.minX);
            int dy = (int) Math.round(bb.maxY - bb.minY);
            int dz = (int) Math.round(bb.maxZ - bb.minZ);
            lines.add(Component.literal(String.format("dims  %d × %d × %d  (%d vol)",
                    dx, dy, dz, RegionStatsClientState.volume())));

            int nonAir = RegionStatsClientState.nonAirCount();
            // A negative count marks that no scan was done, so a grey note replaces the count and
            // percent.
            if (nonAir < 0) {
                lines.add(Component.literal("(too large to scan)").copy().withStyle(ChatFormatting.GRAY));
            } else {
                lines.add(Component.literal(String.format("blocks %d (%.1f%% fill)",
                        nonAir, fillPercent(nonAir, RegionStatsClientState.volume()))));
            }

            // One line per map entry, in the map's iteration order.
            Map<Identifier, Integer> comps = RegionStatsClientState.components();
            if (!comps.isEmpty()) {
                lines.add(Component.literal("components:").copy().withStyle(ChatFormatting.GRAY));
                for (Map.Entry<Identifier, Integer> e : comps.entrySet()) {
                    Identifier id = e.getKey();
                    Item item = BuiltInRegistries.ITEM.getValue(id);
                    // Falls back to the id's path when the registry lookup yields null; otherwise
                    // uses the item's translated name.
                    String label = item == null ? id.getPath()
                            : Component.translatable(item.getDescriptionId()).getString();
                    lines.add(Component.literal(String.format("  %s  %d", label, e.getValue())));
                }
            }

            // Widths are measured before drawing so the box fits the widest line.
            int maxW = 0;
            for (Component c : lines) maxW = Math.max(maxW, font.width(c));
            int screenW = mc.getWindow().getGuiScaledWidth();
            int screenH = mc.getWindow().getGuiScaledHeight();

            int boxW = maxW + padding * 2;
            int boxH = lines.size() * lineH + padding * 2;
            // With screenW 480 and offset 0, boxX2 is 476; a 100 px widest line gives boxW 112 and
            // boxX1 364. With screenH 270, boxY2 is 226; four lines give boxH 56 and boxY1 170.
            int boxX2 = screenW - margin + ClientSettings.hudRegionStatsX;
            int boxX1 = boxX2 - boxW;
            int boxY2 = screenH - margin - slotH + ClientSettings.hudRegionStatsY;
            int boxY1 = boxY2 - boxH;
            // The background is filled before the text so the text paints over it.
            g.fill(boxX1, boxY1, boxX2, boxY2, 0x90000000);
            int textX = boxX1 + padding;
            int textY = boxY1 + padding;
            for (Component c : lines) {
                g.text(font, c, textX, textY, 0xFFFFFFFF, false);
                textY += lineH;
            }
        }
    }

    /** Percentage of the region's volume occupied by non-air blocks; 0 for a non-positive volume. */
    private static double fillPercent(int nonAir, long volume) {
        // Guards the division, so a zero or negative volume gives 0.0; 50 blocks in 200 volume
        // gives 25.0.
        if (volume <= 0) return 0.0;
        return (nonAir * 100.0) / volume;
    }
}
