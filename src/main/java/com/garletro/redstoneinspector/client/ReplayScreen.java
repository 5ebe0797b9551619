/*
 * Builds the replay control screen from the labelled regions in RegionLabelClientStore, with each
 * row driving arm, disarm, scrub and clear calls on ReplayClientStore and ReplayScrubClientState.
 * layoutWidgets creates all buttons from the current store state and is rerun after every arm,
 * disarm or clear, so labels and enabled flags never go stale. extractRenderState draws each row's
 * name and status text using the same panel width, start height, row step and cut-off as
 * layoutWidgets, so the text lines up with that row's buttons. The top slider writes the buffer
 * window straight into ReplayClientStore.
 */
package com.garletro.redstoneinspector.client;

import com.garletro.redstoneinspector.replay.ReplayBuffer;
import com.garletro.redstoneinspector.store.RegionData;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.AABB;

/**
 * Per-region arm/disarm UI for the replay system.
 *
 * <p>One row per labeled region. Each row has an ARM / DISARM toggle (the state
 * lives in {@link ReplayClientStore}), a status line (entry count + duration, or
 * "vol N" when disarmed), a Scrub button and a Clear button. Window slider at the top.
 */
public class ReplayScreen extends Screen {

    public ReplayScreen() {
        super(Component.translatable("redstone_inspector.replay.title"));
    }

    @Override
    protected void init() {
        layoutWidgets();
    }

    /**
     * Drops every widget and rebuilds them, so it is safe to call again after any state change.
     */
    private void layoutWidgets() {
        clearWidgets();

        // The panel is the window width minus 24, clamped to 300–380. A 400-wide window gives 376;
        // a 200-wide window still gets 300.
        final int panelW = Math.max(300, Math.min(380, width - 24));
        final int rowX = width / 2 - panelW / 2;
        int y = 52;

        // Slider — buffer window, applied to all armed buffers and newly-armed ones.
        addRenderableWidget(new WindowSlider(rowX, 22, panelW - 70, ReplayClientStore.defaultMaxTicks()));
        addRenderableWidget(Button.builder(Component.translatable("redstone_inspector.hub.close"),
                        b -> onClose())
                .bounds(rowX + panelW - 60, 22, 60, 20)
                .build());

        ClientLevel level = Minecraft.getInstance().level;
        // With no level loaded, only the slider and the close button are shown.
        if (level == null) return;

        for (RegionData rd : RegionLabelClientStore.all()) {
            UUID id = rd.id();
            boolean armed = ReplayClientStore.isArmed(id);
            int rowY = y;

            // The armed flag is captured when the row is built; the rebuild after each click keeps
            // it matching the store before the button can be pressed again.
            Component armLabel = armed
                    ? Component.translatable("redstone_inspector.replay.disarm")
                    : Component.translatable("redstone_inspector.replay.arm");
            addRenderableWidget(Button.builder(armLabel, b -> {
                        if (armed) {
                            ReplayClientStore.disarm(id);
                            // If we're currently scrubbing this region, exit scrub mode.
                            if (ReplayScrubClientState.isActive() && id.equals(ReplayScrubClientState.regionId())) {
                                ReplayScrubClientState.close();
                            }
                        } else {
                            // Only TOO_LARGE and TOO_MANY send a chat message; OK and
                            // ALREADY_ARMED just fall through to the rebuild.
                            ReplayClientStore.ArmResult r = ReplayClientStore.arm(id, rd.bbox(), rd.name());
                            if (r == ReplayClientStore.ArmResult.TOO_LARGE) {
                                Minecraft.getInstance().player.sendSystemMessage(
                                        Component.translatable(
                                                "redstone_inspector.replay.too_large",
                                                ReplayClientStore.VOLUME_CAP));
                            } else if (r == ReplayClientStore.ArmResult.TOO_MANY) {
                                Minecraft.getInstance().player.sendSystemMessage(
                                        Component.translatable(
                                                "redstone_inspector.replay.too_many",
                                                ReplayClientStore.ARMED_REGION_CAP));
                            }
                        }
                        // Rebuilding flips the button label and updates the Scrub and Clear
                        // enabled states for the new arm state.
                        layoutWidgets();
                    }).bounds(rowX + panelW - 196, rowY, 60, 20).build());

            // Scrub button — disabled when not armed (no buffer to scrub) or empty.
            Optional<ReplayBuffer> bufOpt = ReplayClientStore.buffer(id);
            // The Scrub handler calls bufOpt.get() without a check; this is reached only when the
            // button is active, which requires an armed region with at least one entry.
            boolean hasEntries = bufOpt.isPresent() && !bufOpt.get().isEmpty();
            Button scrubBtn = Button.builder(Component.translatable("redstone_inspector.replay.scrub"),
                    b -> {
                        // Scrub is anchored at the newest recorded change, so the scrub range
                        // [newest - age, newest] holds every change in the buffer, however long
                        // recording has been idle. The screen then closes so the world and the
                        // ghosts are visible.
                        ReplayScrubClientState.open(id, bufOpt.get().newestTick());
                        onClose();
                    }).bounds(rowX + panelW - 132, rowY, 60, 20).build();
            scrubBtn.active = armed && hasEntries;
            addRenderableWidget(scrubBtn);

            // Clear buffer button — only meaningful for armed regions. Disabled
            // when disarmed (no buffer to clear).
            Button clearBtn = Button.builder(Component.translatable("redstone_inspector.replay.clear_buffer"),
                    b -> {
                        ReplayClientStore.clearBuffer(id);
                        layoutWidgets();
                    }).bounds(rowX + panelW - 68, rowY, 68, 20).build();
            clearBtn.active = armed;
            addRenderableWidget(clearBtn);

            // Rows are 24 pixels apart; once y passes height − 30 the remaining regions get no
            // row. extractRenderState must use the same rule to stay aligned.
            y += 24;
            if (y > height - 30) break;
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // The dark backdrop is filled first so the widgets drawn by super sit on top of it.
        g.fill(0, 0, width, height, 0xA0000000);
        super.extractRenderState(g, mouseX, mouseY, delta);
        g.centeredText(font, title, width / 2, 8, 0xFFFFFFFF);

        // Same geometry as layoutWidgets, so each name and status line lands beside its own
        // buttons.
        final int panelW = Math.max(300, Math.min(380, width - 24));
        final int rowX = width / 2 - panelW / 2;
        int y = 52;

        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;

        // Stays false only when there are no labelled regions; a missing level returns earlier, so
        // the empty message is not drawn then.
        boolean any = false;
        for (RegionData rd : RegionLabelClientStore.all()) {
            any = true;
            UUID id = rd.id();
            boolean armed = ReplayClientStore.isArmed(id);
            Optional<ReplayBuffer> bo = ReplayClientStore.buffer(id);
            // Disarmed regions have no buffer, so entries and age fall back to 0.
            int entries = bo.map(ReplayBuffer::size).orElse(0);
            int age = bo.map(ReplayBuffer::bufferAgeTicks).orElse(0);
            String status;
            if (armed) {
                // Ticks are shown as seconds at 20 ticks per second; for example, 200 ticks shows
                // as 10.0s.
                status = String.format("rec ◉  %d entries · %d ticks (%.1fs)",
                        entries, age, age / 20.0);
            } else {
                AABB bb = rd.bbox();
                // Each side is rounded up and counted as at least 1, so a 10 × 5 × 0 box gives 10
                // × 5 × 1 = 50.
                long vol = (long) Math.max(1, Math.ceil(bb.maxX - bb.minX))
                        * (long) Math.max(1, Math.ceil(bb.maxY - bb.minY))
                        * (long) Math.max(1, Math.ceil(bb.maxZ - bb.minZ));
                status = String.format("vol %d", vol);
            }
            int nameColor = armed ? 0xFFFF8C66 : 0xFFFFFFFF;
            g.text(font, Component.literal(rd.name()), rowX + 4, y + 3, nameColor, false);
            g.text(font, Component.literal(status), rowX + 4, y + 13, 0xFF888892, false);

            y += 24;
            if (y > height - 30) break;
        }

        if (!any) {
            g.centeredText(font,
                    Component.literal("No labeled regions in this dimension."),
                    width / 2, height / 2, 0xFFAAAAAA);
        }
    }

    /** Slider controlling the replay buffer window, in ticks. */
    private static final class WindowSlider extends AbstractSliderButton {
        WindowSlider(int x, int y, int w, int initialTicks) {
            // The slider starts from the store's current window, and updateMessage runs at once so
            // the label is correct before the first drag.
            super(x, y, w, 20, Component.empty(), fromTicks(initialTicks));
            updateMessage();
        }

        /**
         * Linear map from the store's minimum–maximum tick range onto the slider's 0–1 value: the
         * minimum gives 0 and the maximum gives 1.
         */
        private static double fromTicks(int ticks) {
            // Slider range [60, 6000], map to [0, 1].
            double range = ReplayBuffer.MAX_MAX_TICKS - ReplayBuffer.MIN_MAX_TICKS;
            return (ticks - ReplayBuffer.MIN_MAX_TICKS) / range;
        }
        private int toTicks() {
            double range = ReplayBuffer.MAX_MAX_TICKS - ReplayBuffer.MIN_MAX_TICKS;
            // Inverse of fromTicks, rounded to the nearest whole tick, so the label and the stored
            // window agree.
            return (int) Math.round(ReplayBuffer.MIN_MAX_TICKS + value * range);
        }
        @Override protected void updateMessage() {
            int t = toTicks();
            // The translation receives both the tick count and its seconds value.
            setMessage(Component.translatable("redstone_inspector.replay.window", t, t / 20.0));
        }
        @Override protected void applyValue() {
            // setDefaultMaxTicks clamps the value to the buffer limits and applies it to every
            // existing buffer as well as to regions armed later.
            ReplayClientStore.setDefaultMaxTicks(toTicks());
        }
    }
}
