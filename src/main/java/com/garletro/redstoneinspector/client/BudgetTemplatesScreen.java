package com.garletro.redstoneinspector.client;

import com.garletro.redstoneinspector.network.BudgetAttachPayload;
import com.garletro.redstoneinspector.network.BudgetTemplateDeletePayload;
import com.garletro.redstoneinspector.network.BudgetTemplateUpsertPayload;
import com.garletro.redstoneinspector.store.BudgetTemplate;
import com.garletro.redstoneinspector.store.RegionData;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.AABB;

/**
 * Per-template authoring screen. Shows a vertical list of every
 * template with Edit / Attach / Detach / Delete buttons and a Create
 * button at the top. Attach / Detach target the explicit region the
 * screen was opened for, or otherwise the region the player is
 * standing in; with neither, the Attach buttons are disabled.
 */
public class BudgetTemplatesScreen extends Screen {

    private static final int LIST_TOP = 36;
    private static final int ROW_H = 22;
    private static final int PANEL_W = 360;

    /**
     * When null, Attach and Detach fall back to the region around the player's position.
     */
    private final UUID regionContext;
    // Template whose Delete click has fired once but not yet been
    // confirmed within 3 seconds. Second click on the same id fires
    // the wire payload.
    private UUID pendingDeleteId = null;
    /**
     * Time the current row was armed. It is compared against 3000 ms only when the widgets are
     * laid out.
     */
    private long pendingDeleteShownAt = 0L;

    public BudgetTemplatesScreen(UUID regionContext) {
        super(Component.translatable("redstone_inspector.budget.list.title"));
        this.regionContext = regionContext;
    }

    @Override
    protected void init() {
        layoutWidgets();
    }

    /**
     * Resolve the region id we should attach to. The explicit
     * {@code regionContext} wins; otherwise we pick the smallest region
     * in {@link RegionLabelClientStore} whose AABB contains the player's
     * current location, and finally empty when the player is in the
     * open world. Inside nested regions several AABBs may contain the
     * player; picking by smallest volume funnels a generic Attach to
     * the most specific scope where the user is actually standing.
     */
    private Optional<UUID> effectiveRegionId() {
        // An explicit context wins even if the player is standing somewhere else.
        if (regionContext != null) return Optional.of(regionContext);
        LocalPlayer p = Minecraft.getInstance().player;
        // With no player there is no position to test, so no region is chosen.
        if (p == null) return Optional.empty();
        UUID chosen = null;
        double chosenVol = Double.POSITIVE_INFINITY;
        for (RegionData rd : RegionLabelClientStore.all()) {
            AABB bb = rd.bbox();
            // The bounds are inclusive on every face, so a player exactly on a max face still
            // counts as inside.
            if (bb.minX <= p.getX() && p.getX() <= bb.maxX
                    && bb.minY <= p.getY() && p.getY() <= bb.maxY
                    && bb.minZ <= p.getZ() && p.getZ() <= bb.maxZ) {
                // The strict < keeps the first of equal-volume regions in store order. A flat box
                // has volume 0 and wins over any box with depth.
                double vol = (bb.maxX - bb.minX) * (bb.maxY - bb.minY) * (bb.maxZ - bb.minZ);
                if (vol < chosenVol) {
                    chosenVol = vol;
                    chosen = rd.id();
                }
            }
        }
        return chosen == null ? Optional.empty() : Optional.of(chosen);
    }

    void layoutWidgets() {
        // This runs again after every Delete click. Without clearing, each pass would stack a
        // second set of buttons.
        clearWidgets();
        int panelW = Math.max(280, Math.min(PANEL_W, this.width - 24));
        int rowX = (this.width / 2) - panelW / 2;
        int y = LIST_TOP;

        // Create button + Close in the corners.
        addRenderableWidget(Button.builder(
                Component.translatable("redstone_inspector.budget.list.create"),
                b -> openEdit(null))
                .bounds(rowX, y, 110, 20).build());
        addRenderableWidget(Button.builder(
                Component.translatable("redstone_inspector.hub.close"),
                b -> onClose())
                .bounds(rowX + panelW - 60, y, 60, 20).build());
        // The 26 px covers a 20 px button plus a 6 px gap. extractRenderState starts its rows at
        // LIST_TOP + 26 and must stay in step.
        y += 26;

        Optional<UUID> effective = effectiveRegionId();
        // The attached state is read once per layout, so the Attach/Detach labels only change when
        // the widgets are rebuilt.
        Optional<UUID> attached = effective.flatMap(BudgetClientStore::attachedTemplate);
        for (var e : BudgetClientStore.templates().entrySet()) {
            UUID id = e.getKey();
            BudgetTemplate t = e.getValue();

            // Row widgets, right-aligned.
            addRenderableWidget(Button.builder(
                    Component.translatable("redstone_inspector.budget.list.edit"),
                    b -> openEdit(t))
                    .bounds(rowX + panelW - 180, y, 50, 20).build());

            boolean isAttached = attached.isPresent() && attached.get().equals(id);
            Component attachLabel = isAttached
                    ? Component.translatable("redstone_inspector.budget.list.detach")
                    : Component.translatable("redstone_inspector.budget.list.attach");
            Button attachBtn = Button.builder(attachLabel, b -> {
                        // The region is resolved again at click time. If the player moved since
                        // layout, the payload targets the new region, while isAttached still
                        // reflects the old one.
                        Optional<UUID> rid = effectiveRegionId();
                        if (rid.isEmpty()) return;
                        // An empty template id asks for a detach; a present id asks for an attach.
                        ClientPlayNetworking.send(new BudgetAttachPayload(rid.get(),
                                isAttached ? Optional.empty() : Optional.of(id)));
                    })
                    .bounds(rowX + panelW - 124, y, 62, 20).build();
            // Disabled only when no region was found at layout time.
            attachBtn.active = effective.isPresent();
            addRenderableWidget(attachBtn);

            // Two-stage delete: the first click arms the row and
            // relabels its button; a click on the armed button (armed
            // less than 3 seconds before the widgets were laid out)
            // fires the wire payload.
            boolean pending = id.equals(pendingDeleteId)
                    && System.currentTimeMillis() - pendingDeleteShownAt < 3000L;
            Component delLabel = pending
                    ? Component.translatable("redstone_inspector.budget.list.delete_confirm")
                    : Component.translatable("redstone_inspector.budget.list.delete");
            addRenderableWidget(Button.builder(delLabel, b -> {
                        if (pending) {
                            // Only one id can be armed at a time, so arming another row disarms
                            // this one on the next layout.
                            ClientPlayNetworking.send(new BudgetTemplateDeletePayload(id));
                            // Cleared so that a later template reusing this id does not show up
                            // already armed.
                            pendingDeleteId = null;
                            layoutWidgets();
                        } else {
                            pendingDeleteId = id;
                            pendingDeleteShownAt = System.currentTimeMillis();
                            layoutWidgets();
                        }
                    })
                    .bounds(rowX + panelW - 58, y, 58, 20).build());
            y += ROW_H;
        }
    }

    private void openEdit(BudgetTemplate existing) {
        // Pass this screen as parent so the player lands back on the
        // list after confirming/cancelling.
        Minecraft.getInstance().setScreen(new BudgetTemplateEditScreen(existing, this));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float dt) {
        g.fill(0, 0, this.width, this.height, 0x90000000);
        super.extractRenderState(g, mouseX, mouseY, dt);
        g.centeredText(this.font, this.title, this.width / 2, 12, 0xFFFFFFFF);

        // Paint each row's name + item count tally next to its Edit
        // / Attach / Delete buttons. Use the live `effectiveRegionId`
        // (matches `layoutWidgets`) so the attached-row highlight
        // stays correct even when the screen was opened without a
        // region but the player is currently inside one.
        int panelW = Math.max(280, Math.min(PANEL_W, this.width - 24));
        int rowX = (this.width / 2) - panelW / 2;
        // Rows are painted in the iteration order of templates(), with the same start and ROW_H as
        // layoutWidgets. The labels line up with the buttons only if both passes see the same
        // order.
        int y = LIST_TOP + 26;
        Optional<UUID> effective = effectiveRegionId();
        Optional<UUID> attached = effective.flatMap(BudgetClientStore::attachedTemplate);
        if (BudgetClientStore.templates().isEmpty()) {
            g.centeredText(this.font,
                    Component.translatable("redstone_inspector.budget.list.empty"),
                    this.width / 2, y + 20, 0xFFAAAAAA);
            // Returning early also skips the no-region hint at the bottom.
            return;
        }
        for (var e : BudgetClientStore.templates().entrySet()) {
            BudgetTemplate t = e.getValue();
            String label = t.name().isEmpty()
                    ? Component.translatable("redstone_inspector.budget.list.unnamed").getString()
                    : t.name();
            int color = attached.isPresent() && attached.get().equals(e.getKey())
                    ? 0xFFFFE07A
                    : 0xFFFFFFFF;
            g.text(this.font,
                    Component.literal(label + "  (" + t.items().size() + ")"),
                    rowX + 4, y + 7, color, false);
            y += ROW_H;
        }
        if (effective.isEmpty()) {
            g.centeredText(this.font,
                    Component.translatable("redstone_inspector.budget.list.no_region_hint"),
                    this.width / 2, this.height - 18, 0xFFAAAAAA);
        }
    }

    // ---------------------------------------------------------------
    // Helpers — used by the edit screen.
    // ---------------------------------------------------------------

    public static void sendUpsert(BudgetTemplate template) {
        // One payload serves both create and update, keyed by the template's id.
        ClientPlayNetworking.send(new BudgetTemplateUpsertPayload(template));
    }

    public static BudgetTemplate newEmpty() {
        // Every Create gets a new random id, so saving it adds a template instead of replacing
        // one.
        return new BudgetTemplate(UUID.randomUUID(), "", new LinkedHashMap<>());
    }
}
