/*
 * Draws a text panel near the bottom-left of the screen, placed after the vanilla hotbar element.
 * The panel has a header, one line for each set probe slot with its position and pulse count, and
 * a latency line once a latency is known. Each frame it reads ProbeClientState afresh and draws
 * nothing while both slots are empty. The panel's size follows from the widest line and the line
 * count, and ClientSettings offsets move it.
 */
package com.garletro.redstoneinspector.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class ProbeHudOverlay {
    private ProbeHudOverlay() {
    }

    private static final Identifier HUD_ID = Identifier.fromNamespaceAndPath(
            "redstone_inspector", "probe_hud");

    public static void register() {
        HudElementRegistry.attachElementAfter(VanillaHudElements.HOTBAR, HUD_ID, new HudReadout());
    }

    private static final class HudReadout implements HudElement {
        @Override
        public void extractRenderState(GuiGraphicsExtractor g, DeltaTracker delta) {
            Optional<BlockPos> a = ProbeClientState.slotA();
            Optional<BlockPos> b = ProbeClientState.slotB();
            if (a.isEmpty() && b.isEmpty()) {
                return;
            }

            Minecraft mc = Minecraft.getInstance();
            Font font = mc.font;
            // Sizes are in GUI-scaled pixels: line height, distance from the screen edge, and
            // inner padding.
            int lineH = 11;
            int margin = 4;
            int padding = 6;

            List<Component> lines = new ArrayList<>();
            lines.add(Component.literal("[Probe]")
                    .copy()
                    .withStyle(ChatFormatting.LIGHT_PURPLE));

            if (a.isPresent()) {
                BlockPos p = a.get();
                lines.add(Component.literal(String.format(
                                "A @ %d %d %d  pulses %d",
                                p.getX(),
                                p.getY(),
                                p.getZ(),
                                ProbeClientState.pulsesA()))
                        .copy()
                        .withStyle(ChatFormatting.GREEN));
            }

            if (b.isPresent()) {
                BlockPos p = b.get();
                lines.add(Component.literal(String.format(
                                "B @ %d %d %d  pulses %d",
                                p.getX(),
                                p.getY(),
                                p.getZ(),
                                ProbeClientState.pulsesB()))
                        .copy()
                        .withStyle(ChatFormatting.RED));
            }

            int latency = ProbeClientState.lastLatencyTicks();
            // The second figure is half the tick count, so 5 shows as "latency 5 gt / 2.5 rt".
            if (latency >= 0) {
                lines.add(Component.literal(String.format(
                                "latency %d gt / %.1f rt",
                                latency,
                                latency / 2.0))
                        .copy()
                        .withStyle(ChatFormatting.YELLOW));
            }

            // The panel width comes from the widest line.
            int maxW = 0;
            for (Component c : lines) {
                maxW = Math.max(maxW, font.width(c));
            }

            int screenH = mc.getWindow().getGuiScaledHeight();
            int boxW = maxW + padding * 2;
            int boxH = lines.size() * lineH + padding * 2;
            int boxX1 = margin + ClientSettings.hudProbeX;
            int boxX2 = boxX1 + boxW;
            int boxY2 = screenH - margin - 40 + ClientSettings.hudProbeY;
            int boxY1 = boxY2 - boxH;

            // Alpha 0x90 gives a translucent black backing.
            g.fill(boxX1, boxY1, boxX2, boxY2, 0x90000000);

            int textX = boxX1 + padding;
            int textY = boxY1 + padding;
            for (Component c : lines) {
                g.text(font, c, textX, textY, 0xFFFFFFFF, false);
                // Lines stack downward from the top padding, one lineH apart.
                textY += lineH;
            }
        }
    }
}
