/*
 * Draws a budget panel on the HUD for the region the player stands in. Each frame the readout
 * scans RegionLabelClientStore for regions whose box contains the player and that have a template
 * attached in BudgetClientStore, keeps the smallest by volume, then lists the template's items
 * with used/budget counts taken from that region's tally. The panel is right-aligned near the
 * top-right corner and shifted by ClientSettings.hudBudgetX and hudBudgetY.
 */
package com.garletro.redstoneinspector.client;

import com.garletro.redstoneinspector.store.BudgetTemplate;
import com.garletro.redstoneinspector.store.RegionData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.AABB;

/**
 * HUD readout for the budget feature. The displayed budget belongs to the
 * "active region": the smallest labeled region whose bbox contains the
 * player AND has a template attached.
 *
 * <p>Each render walks {@link RegionLabelClientStore} to pick that region.
 */
public final class BudgetHudOverlay {
    private BudgetHudOverlay() {}

    /** ID passed to {@link HudElementRegistry#attachElementAfter} so the
     *  budget HUD draws after the hotbar in VanillaHudElements. */
    private static final Identifier HUD_ID =
            Identifier.fromNamespaceAndPath("redstone_inspector", "budget_hud");

    public static void register() {
        // Attaching after the hotbar element makes the panel draw later than the hotbar in each
        // HUD pass.
        HudElementRegistry.attachElementAfter(VanillaHudElements.HOTBAR, HUD_ID, new HudReadout());
    }

    /** Single-purpose {@link HudElement} that draws the readout. */
    private static final class HudReadout implements HudElement {
        @Override
        public void extractRenderState(GuiGraphicsExtractor g, DeltaTracker delta) {
            Minecraft mc = Minecraft.getInstance();
            LocalPlayer p = mc.player;
            if (p == null || mc.level == null) return;

            // Pick the active region: smallest labeled region containing
            // the player that has a budget attached.
            RegionData chosen = null;
            // Starting at infinity lets the first match win; the strict comparison below keeps the
            // earlier region when two volumes tie.
            double chosenVol = Double.POSITIVE_INFINITY;
            UUID chosenId = null;
            for (RegionData rd : RegionLabelClientStore.all()) {
                AABB bb = rd.bbox();
                // Bounds are inclusive on every face, so a player exactly on maxX still counts as
                // inside.
                if (bb.minX <= p.getX() && p.getX() <= bb.maxX &&
                    bb.minY <= p.getY() && p.getY() <= bb.maxY &&
                    bb.minZ <= p.getZ() && p.getZ() <= bb.maxZ) {
                    // Skipping unbudgeted regions before comparing volumes stops a smaller region
                    // without a template from hiding a larger one that has one.
                    if (BudgetClientStore.attachedTemplate(rd.id()).isEmpty()) continue;
                    // A box spanning 0..10, 0..5 and 0..10 gives 500; a flat box with zero height
                    // gives 0 and beats any other.
                    double vol = (bb.maxX - bb.minX)
                               * (bb.maxY - bb.minY)
                               * (bb.maxZ - bb.minZ);
                    if (vol < chosenVol) {
                        chosen = rd; chosenVol = vol; chosenId = rd.id();
                    }
                }
            }
            if (chosen == null) return;

            UUID templateId = BudgetClientStore.attachedTemplate(chosenId).orElse(null);
            if (templateId == null) return;
            // An attachment can name a template absent from the store; the panel is then not
            // drawn, as for a template with no items.
            BudgetTemplate tpl = BudgetClientStore.template(templateId).orElse(null);
            if (tpl == null || tpl.items().isEmpty()) return;

            Map<Identifier, Integer> tally = BudgetClientStore.tallyFor(chosenId);
            Font font = mc.font;
            int lineH = 11;
            int margin = 4;
            int padding = 6;
            Component header = Component.literal("[Budget] " + (tpl.name().isEmpty() ? "(unnamed)" : tpl.name()))
                    .copy().withStyle(ChatFormatting.YELLOW);

            // Measure first so we can right-align the whole panel.
            List<Component> lines = new ArrayList<>();
            lines.add(header);
            for (var e : tpl.items().entrySet()) {
                Identifier itemId = e.getKey();
                int budget = e.getValue();
                // Items missing from the tally count as 0 used.
                int used = tally.getOrDefault(itemId, 0);
                Item item = BuiltInRegistries.ITEM.getValue(itemId);
                String label = item == null ? itemId.getPath()
                        : Component.translatable(item.getDescriptionId()).getString();
                // With budget 10, used 10 or more is red, 8 or 9 is gold (8 >= 8.0), and 7 or less
                // is white; a budget of 0 is red even at 0 used.
                ChatFormatting color =
                        used >= budget ? ChatFormatting.RED :
                        used >= budget * 0.8 ? ChatFormatting.GOLD :
                        ChatFormatting.WHITE;
                lines.add(Component.literal(String.format("%s  %d/%d", label, used, budget))
                        .copy().withStyle(color));
            }

            int maxW = 0;
            for (var c : lines) maxW = Math.max(maxW, font.width(c));
            int screenW = mc.getWindow().getGuiScaledWidth();
            // The right edge sits margin pixels in from the scaled screen width, then shifts by
            // the setting: width 480 with offset 0 gives 476, and text 100 wide makes boxX1 = 476
            // - 112 = 364.
            int boxX2 = screenW - margin + ClientSettings.hudBudgetX;
            int boxX1 = boxX2 - (maxW + padding * 2);
            int boxY1 = margin + 16 + ClientSettings.hudBudgetY;
            // Height is one 11-pixel line per entry plus padding on both sides: a header and three
            // items give 4 * 11 + 12 = 56.
            int boxY2 = boxY1 + lines.size() * lineH + padding * 2;
            g.fill(boxX1, boxY1, boxX2, boxY2, 0x90000000);
            int textX = boxX1 + padding;
            int textY = boxY1 + padding;
            for (var c : lines) {
                g.text(font, c, textX, textY, 0xFFFFFFFF, false);
                textY += lineH;
            }
        }
    }

    /** True iff the optional template is present and has at least one item in it. */
    private static boolean hasBudget(Optional<BudgetTemplate> opt) {
        return opt.isPresent() && !opt.get().items().isEmpty();
    }
}
