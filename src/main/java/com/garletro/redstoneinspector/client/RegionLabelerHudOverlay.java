package com.garletro.redstoneinspector.client;

import com.garletro.redstoneinspector.RedstoneInspectorRegistry;
import com.garletro.redstoneinspector.item.RegionLabelerSelection;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * HUD overlay that pins the Region Labeler's keybind cheat-sheet and the
 * current corner readout to the bottom-center of the screen whenever the
 * player is holding the labeler in either hand, or a corner A is pending
 * from the corner hotkey.
 *
 * <p>Vanilla-style: dark translucent box with text lines.
 *
 * <h3>Lifecycle</h3>
 * Registers an element via Fabric's {@code HudElementRegistry} attached after
 * {@code VanillaHudElements.HOTBAR}. The element reads the player's main
 * + off-hand stacks every frame; if neither holds the labeler and no corner
 * is pending we render nothing. Nothing is drawn while
 * {@code minecraft.options.hideGui} is true (F1).
 */

public final class RegionLabelerHudOverlay {

    private RegionLabelerHudOverlay() {}

    private static final Identifier HUD_ID = Identifier.fromNamespaceAndPath("redstone_inspector", "region_labeler_hud");

    /** Translucent dark backing. ARGB. */
    private static final int BG_COLOR = 0x90000000;
    private static final int HINT_COLOR = 0xFFCCCCCC;
    private static final int A_COLOR = 0xFF7EC8E3;
    private static final int B_COLOR = 0xFFE36F7E;

    public static void register() {
        // Attached after the vanilla hotbar element, so the box is drawn over the hotbar layer
        // instead of under it.
        HudElementRegistry.attachElementAfter(
            VanillaHudElements.HOTBAR,
            HUD_ID,
            new Readout()
        );
    }

    /** True iff either the player's main-hand or off-hand stack is a labeler. */
    private static boolean isHolding(LocalPlayer p) {
        return p.getItemInHand(InteractionHand.MAIN_HAND).is(RedstoneInspectorRegistry.REGION_LABELER_ITEM)
            || p.getItemInHand(InteractionHand.OFF_HAND).is(RedstoneInspectorRegistry.REGION_LABELER_ITEM);
    }

    /** The held labeler stack. Prefers main hand. */
    private static ItemStack heldLabeler(LocalPlayer p) {
        ItemStack main = p.getItemInHand(InteractionHand.MAIN_HAND);
        if (main.is(RedstoneInspectorRegistry.REGION_LABELER_ITEM)) return main;
        ItemStack off = p.getItemInHand(InteractionHand.OFF_HAND);
        if (off.is(RedstoneInspectorRegistry.REGION_LABELER_ITEM)) return off;
        return ItemStack.EMPTY;
    }

    private static final class Readout implements HudElement {
        @Override
        public void extractRenderState(GuiGraphicsExtractor g, DeltaTracker delta) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.options.hideGui) return;
            LocalPlayer p = mc.player;
            if (p == null) return;
            // The same hands are read again in heldLabeler, which also prefers the main hand, so
            // the readout shows corners from the stack that isHolding matched.
            boolean holding = isHolding(p);

            // A corner A marked by the hotkey keeps the panel visible even
            // when the labeler isn't held.
            BlockPos pendingA = RegionCornerHotkey.pendingCornerA();
            if (!holding && pendingA == null) return;

            Font f = mc.font;

            // Pull the wand's current A/B corners for the live readout. When the
            // wand has no corner A, fall back to the pending hotkey corner.
            // Same fallback the renderer uses.
            BlockPos wandA = null;
            BlockPos wandB = null;
            if (holding) {
                ItemStack stack = heldLabeler(p);
                if (!stack.isEmpty()) {
                    // A labeler without the selection component reads as EMPTY, so both corners
                    // can be null even while the labeler is held.
                    RegionLabelerSelection sel = stack.getOrDefault(
                        RedstoneInspectorRegistry.REGION_LABELER_SELECTION_COMPONENT, RegionLabelerSelection.EMPTY);
                    wandA = sel.cornerA();
                    wandB = sel.cornerB();
                }
            }
            // Only corner A falls back to the hotkey. Corner B comes from the wand alone, so a
            // panel shown only for a pending A always reads B as empty.
            BlockPos cornerA = (wandA != null) ? wandA : pendingA;
            BlockPos cornerB = wandB;

            Component title = Component.translatable("redstone_inspector.region_labeler.hud.title");
            Component line1 = Component.translatable("redstone_inspector.region_labeler.hud.hints_1");
            Component line2 = Component.translatable("redstone_inspector.region_labeler.hud.hints_2");
            Component aLine = (cornerA == null)
                ? Component.translatable("redstone_inspector.region_labeler.hud.a_empty")
                : Component.translatable("redstone_inspector.region_labeler.hud.a_set",
                    cornerA.getX(), cornerA.getY(), cornerA.getZ());
            Component bLine = (cornerB == null)
                ? Component.translatable("redstone_inspector.region_labeler.hud.b_empty")
                : Component.translatable("redstone_inspector.region_labeler.hud.b_set",
                    cornerB.getX(), cornerB.getY(), cornerB.getZ());

            int padding = 4;
            int lineH = f.lineHeight + 1;
            // Width is the widest of the five lines plus padding on both sides. For example, a
            // widest line of 120 gives 128. The width is measured per frame, so it follows
            // translation and coordinate length.
            int boxW = Math.max(f.width(line1), Math.max(f.width(line2), Math.max(f.width(title),
                Math.max(f.width(aLine), f.width(bLine)))))
                + padding * 2;
            // With a lineH of 10 this is 5 * 10 + 8 = 58. The count of 5 must match the number of
            // text calls below, or text spills past the box.
            int boxH = lineH * 5 + padding * 2;  // title + 4 lines (hints + 2 corners)

            int screenW = mc.getWindow().getGuiScaledWidth();
            int screenH = mc.getWindow().getGuiScaledHeight();
            // Integer division centers the box, and odd leftovers round toward zero. The user
            // offset is added without clamping, so a large offset can push the box off screen.
            int x = (screenW - boxW) / 2 + ClientSettings.hudRegionLabelerX;
            // The bottom of the box sits 50 px above the screen bottom before the offset. For
            // example, a height of 240 and a box of 58 give y = 132.
            int y = screenH - 50 - boxH + ClientSettings.hudRegionLabelerY; // sit just above the hotbar

            // The backing is filled before any text so the text is drawn on top of it.
            g.fill(x, y, x + boxW, y + boxH, BG_COLOR);
            // Each line advances by lineH in the same order as the components above. Reordering
            // here without updating boxH misaligns nothing, but adding a line does.
            int cursorY = y + padding;
            g.text(f, title, x + padding, cursorY, ClientSettings.regionLabelerTitle, false);
            cursorY += lineH;
            g.text(f, line1, x + padding, cursorY, HINT_COLOR, false);
            cursorY += lineH;
            g.text(f, line2, x + padding, cursorY, HINT_COLOR, false);
            cursorY += lineH;
            g.text(f, aLine, x + padding, cursorY, A_COLOR, false);
            cursorY += lineH;
            g.text(f, bLine, x + padding, cursorY, B_COLOR, false);
        }
    }
}
