package com.garletro.redstoneinspector.client;

import com.garletro.redstoneinspector.replay.ReplayBuffer;

import java.util.Optional;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Overlay shown above the hotbar only while {@link ReplayScrubClientState#isActive()}.
 * Renders a small panel with the region name, playback controls and a
 * horizontal progress bar showing where in the replay buffer we are. Also
 * draws a subtle red border around the viewport edges while scrubbed back,
 * so it's obvious "you're looking at the past."
 */
public final class ReplayScrubHudOverlay {
    private ReplayScrubHudOverlay() {}

    /**
     * Namespace and path identify this element in the HUD registry.
     */
    private static final Identifier HUD_ID =
        Identifier.fromNamespaceAndPath("redstone_inspector", "replay_scrub_hud");

    public static void register() {
        // Stacked above the hotbar so the controls live in the player's
        // forward focus area, not the screen periphery. The HUD itself is
        // small (60 px tall).
        HudElementRegistry.attachElementAfter(VanillaHudElements.HOTBAR, HUD_ID, new ScrubHud());
    }

    private static final class ScrubHud implements HudElement {
        @Override
        public void extractRenderState(GuiGraphicsExtractor g, DeltaTracker delta) {
            if (!ReplayScrubClientState.isActive()) return;
            Minecraft mc = Minecraft.getInstance();
            Font font = mc.font;
            int screenW = mc.getWindow().getGuiScaledWidth();
            int screenH = mc.getWindow().getGuiScaledHeight();

            // Red border around the viewport while scrubbed back — instant
            // tell that we're not looking at "now". Intensity scales gently
            // with how far back we are.
            int off = ReplayScrubClientState.scrubOffset();
            if (off < 0) {
                // Example: off -40 gives 24 + 10 = 34. The cap of 96 is reached at off -288 and
                // beyond.
                int alpha = Math.min(96, 24 + (-off) / 4);
                drawVignette(g, screenW, screenH, alpha);
            }

            // Layout: small chrome panel centered horizontally, mid-bottom so
            // it sits above the hotbar / centered in the player's working
            // area. 60 px tall.
            int boxW = 320;
            int boxH = 60;
            // Integer centering. On screens narrower than 320 px, boxX1 is negative and the panel
            // is clipped.
            int boxX1 = (screenW - boxW) / 2;
            int boxX2 = boxX1 + boxW;
            // Sit just above the hotbar.
            int boxY2 = screenH - 50;
            int boxY1 = boxY2 - boxH;
            // ARGB colours: a translucent black backdrop, then 1 px accent lines along the top and
            // bottom edges.
            g.fill(boxX1, boxY1, boxX2, boxY2, 0xCC000000);
            g.fill(boxX1, boxY1, boxX2, boxY1 + 1, 0xFFC8825A);
            g.fill(boxX1, boxY2 - 1, boxX2, boxY2, 0xFFC8825A);

            int padding = 6;
            int textX = boxX1 + padding;
            int textY = boxY1 + padding;

            // Row 1: title + tick offset label
            String name = ReplayClientStore.regionName(ReplayScrubClientState.regionId());
            Optional<ReplayBuffer> bufOpt = ReplayClientStore.buffer(ReplayScrubClientState.regionId());
            // Age is 0 when no buffer exists, so the header then reads "/ -0".
            int age = bufOpt.map(ReplayBuffer::bufferAgeTicks).orElse(0);
            Component header = Component.literal("REPLAY · ").copy()
                .withStyle(ChatFormatting.RED)
                .append(Component.literal(name).withStyle(ChatFormatting.WHITE))
                .append(Component.literal("  t=" + off + " / -" + age).withStyle(ChatFormatting.GRAY));
            g.text(font, header, textX, textY, 0xFFFFFFFF, false);

            // Row 2: play state + speed + button hints
            String stateLabel = switch (ReplayScrubClientState.playState()) {
                case PAUSED -> "❚❚";
                case PLAYING_FWD -> "▶";
                case PLAYING_BACK -> "◀";
            };
            String speedLabel = ReplayScrubClientState.SPEED_LABELS[ReplayScrubClientState.speedIndex()];
            String backKey = keyName(ReplayStepHotkeys.stepBackKey());
            String fwdKey = keyName(ReplayStepHotkeys.stepForwardKey());
            String playKey = keyName(ReplayStepHotkeys.togglePlayKey());
            Component controls = Component.literal(stateLabel + "  " + speedLabel
                + "  [" + backKey + "/" + fwdKey + "] step"
                + "  [" + playKey + "] play"
                + "  [wheel] scrub")
                .withStyle(ChatFormatting.GRAY);
            g.text(font, controls, textX, textY + 13, 0xFFFFFFFF, false);

            // Row 3: progress bar (oldest ↔ now, with current marker)
            int trackY = boxY1 + 42;
            int trackH = 8;
            int trackX1 = boxX1 + padding;
            int trackX2 = boxX2 - padding;
            int trackW = trackX2 - trackX1;
            g.fill(trackX1, trackY, trackX2, trackY + trackH, 0xFF333338);
            // Example: off -50, age 200 gives 0.75. Age 0 draws a full bar and avoids dividing by
            // zero. The clamp below keeps the fill on the track if the offset reaches past the
            // current age.
            double frac = (age == 0) ? 1.0 : 1.0 - ((double) -off / (double) age);
            int fillX = trackX1 + (int) Math.round(trackW * Math.max(0.0, Math.min(1.0, frac)));
            g.fill(trackX1, trackY, fillX, trackY + trackH, 0xFF55E0FF);
            // thumb
            int thumbX = fillX - 1;
            g.fill(thumbX, trackY - 2, thumbX + 3, trackY + trackH + 2, 0xFFFFFFFF);
        }
    }

    /** Translated KeyMapping name ("?" if null, "—" if blank). */
    private static String keyName(KeyMapping km) {
        // Null until ReplayStepHotkeys.register() has run.
        if (km == null) return "?";
        String s = km.getTranslatedKeyMessage().getString();
        return (s == null || s.isEmpty()) ? "—" : s;
    }

    /**
     * Curtain look: stacked inward bands of low-alpha red along each edge,
     * strongest at the edge and tapering inward. Reads as "you're in a
     * past timeline" without obscuring the world.
     */
    private static void drawVignette(GuiGraphicsExtractor g, int sw, int sh, int peakAlpha) {
        // Outer band: 4px at the peak alpha. Then two progressively lighter
        // bands further in; the bands overlap so the edge is darkest.
        int[] widths = {18, 10, 4};
        // Example: peak 96 gives 32, 64, 96. The widest band is faintest, and narrower bands paint
        // over it, so the outer 4 px carry all three layers.
        int[] alphas = {
            Math.max(0, peakAlpha / 3),
            Math.max(0, (peakAlpha * 2) / 3),
            peakAlpha
        };
        for (int i = 0; i < widths.length; i++) {
            int w = widths[i];
            // Alpha goes in the top byte; peakAlpha is at most 96, so it fits.
            int color = (alphas[i] << 24) | 0xC03030;
            g.fill(0,        sh - w, sw, sh,        color); // bottom
            g.fill(0,        0,      sw, w,         color); // top
            // Side strips stop at w and sh - w so they don't overlap the same band's top and
            // bottom strips.
            g.fill(0,        w,      w,  sh - w,    color); // left
            g.fill(sw - w,   w,      sw, sh - w,    color); // right
        }
    }
}
