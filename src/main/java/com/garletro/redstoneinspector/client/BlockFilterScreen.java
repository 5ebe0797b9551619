/*
 * Builds a non-pausing screen with these parts: a master on/off button, a left column that adds
 * hidden blocks by id and removes them, a right column that toggles hiding per region in short-id
 * order, and a close button. layoutWidgets rebuilds every widget after each click, reading live
 * state from BlockFilterClientState and RegionLabelClientStore. extractRenderState draws the row
 * text separately, repeating the same list order and scroll offsets so the labels line up with the
 * buttons. Each column shows up to ten rows of 14 pixels from y=90 and scrolls one row per arrow
 * click.
 */
package com.garletro.redstoneinspector.client;

import com.garletro.redstoneinspector.store.RegionData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Two-column manager (block hides on the left, region hides on the right)
 * for the live render filter in {@link BlockFilterClientState}.
 */
public class BlockFilterScreen extends Screen {
    /**
     * The two 220-wide columns sit centred with a 16-pixel gap between them.
     */
    private static final int COL_W = 220;
    private static final int COL_GAP = 16;
    private static final int LIST_TOP = 90;
    private static final int LIST_ROW_H = 14;
    private static final int LIST_VISIBLE_ROWS = 10;

    private EditBox blockInput;

    /**
     * Index of the first visible hidden-block row, clamped on every layout.
     */
    private int blockScroll = 0;
    /**
     * Index of the first visible region row, moved only by the region arrows.
     */
    private int regionScroll = 0;

    public BlockFilterScreen() {
        super(Component.translatable("redstone_inspector.filter.title"));
    }

    @Override
    protected void init() {
        // init also runs after a window resize, so state is loaded and region boxes rebuilt before
        // any widget reads them.
        BlockFilterClientState.ensureLoaded();
        BlockFilterClientState.rebuildRegionBoxes();
        layoutWidgets();
    }

    private void layoutWidgets() {
        // Every handler rebuilds the widgets from current state, so clear first or stale buttons
        // would stack up. The typed block id carries over to the new input box.
        String typed = blockInput == null ? "" : blockInput.getValue();
        clearWidgets();

        // Example for a width of 480: leftX = 240 - 220 - 8 = 12 and rightX = 240 + 8 = 248.
        int leftX  = this.width / 2 - COL_W - COL_GAP / 2;
        int rightX = this.width / 2 + COL_GAP / 2;

        // The label shows the state at layout time; the click flips the flag and then rebuilds so
        // the label follows.
        boolean on = BlockFilterClientState.isActive();
        this.addRenderableWidget(Button.builder(
                Component.translatable(on
                        ? "redstone_inspector.filter.master_on"
                        : "redstone_inspector.filter.master_off"),
                b -> {
                    BlockFilterClientState.setActive(!BlockFilterClientState.isActive());
                    layoutWidgets();
                }
        ).bounds(this.width / 2 - 80, 28, 160, 20).build());

        // ---- Left: block-id hide list. ----
        this.blockInput = new EditBox(this.font, leftX, 56, COL_W - 50, 20,
                Component.translatable("redstone_inspector.filter.block_input"));
        this.blockInput.setHint(Component.literal("minecraft:redstone_wire"));
        this.blockInput.setMaxLength(64);
        // Restores the text captured before clearWidgets.
        this.blockInput.setValue(typed);
        this.addRenderableWidget(this.blockInput);

        this.addRenderableWidget(Button.builder(
                Component.translatable("redstone_inspector.filter.add"),
                b -> {
                    // Only a successful add clears the box; empty or unresolvable input stays so
                    // it can be corrected, and the rebuild runs in every case.
                    String raw = blockInput.getValue().trim();
                    if (!raw.isEmpty()) {
                        Block resolved = parseBlock(raw);
                        if (resolved != null) {
                            BlockFilterClientState.addBlock(resolved);
                            blockInput.setValue("");
                        }
                    }
                    layoutWidgets();
                }
        ).bounds(leftX + COL_W - 46, 56, 46, 20).build());

        // Copied for indexed access; extractRenderState walks hiddenBlocks in the same order, so
        // its labels match these buttons.
        List<Block> blocks = new ArrayList<>(BlockFilterClientState.hiddenBlocks());
        // Kept in range as entries are removed, so the first rows stay reachable.
        blockScroll = Math.min(blockScroll, Math.max(0, blocks.size() - LIST_VISIBLE_ROWS));
        // Example with 13 hidden blocks: the scroll runs 0..3, and at scroll 3 the rows show
        // entries 3..12.
        for (int i = 0; i < LIST_VISIBLE_ROWS && i + blockScroll < blocks.size(); i++) {
            // Captured per row, so each delete button removes the block it was drawn beside.
            Block target = blocks.get(i + blockScroll);
            int rowY = LIST_TOP + i * LIST_ROW_H;
            // [x] delete button on the left edge of each row.
            this.addRenderableWidget(Button.builder(
                    Component.literal("x"),
                    b -> {
                        BlockFilterClientState.removeBlock(target);
                        layoutWidgets();
                    }
            ).bounds(leftX, rowY - 1, 14, 14).build());
        }
        // Arrows appear only past ten entries; the down arrow sits at 90 + 140 - 14 = 216, on the
        // last row.
        if (blocks.size() > LIST_VISIBLE_ROWS) {
            this.addRenderableWidget(Button.builder(Component.literal("▲"), b -> {
                blockScroll = Math.max(0, blockScroll - 1);
                layoutWidgets();
            }).bounds(leftX + COL_W - 14, LIST_TOP, 14, 14).build());
            this.addRenderableWidget(Button.builder(Component.literal("▼"), b -> {
                // The maximum uses the list captured at this layout, which matches state because
                // every change triggers a rebuild.
                int max = Math.max(0, blocks.size() - LIST_VISIBLE_ROWS);
                blockScroll = Math.min(max, blockScroll + 1);
                layoutWidgets();
            }).bounds(leftX + COL_W - 14, LIST_TOP + LIST_VISIBLE_ROWS * LIST_ROW_H - 14, 14, 14).build());
        }

        // ---- Right: short-id hide list. ----
        List<RegionData> regions = new ArrayList<>(RegionLabelClientStore.all());
        // Same sort as in extractRenderState, so the toggles align with the drawn labels.
        regions.sort(Comparator.comparingInt(RegionData::shortId));
        for (int i = 0; i < LIST_VISIBLE_ROWS && i + regionScroll < regions.size(); i++) {
            RegionData r = regions.get(i + regionScroll);
            int rowY = LIST_TOP + i * LIST_ROW_H;
            // Used only for the label; the click handler re-reads the live set, so it toggles
            // against the current state.
            boolean hidden = BlockFilterClientState.hiddenRegionIds().contains(r.shortId());
            this.addRenderableWidget(Button.builder(
                    Component.translatable(hidden ? "redstone_inspector.hub.toggle_on"
                                                  : "redstone_inspector.hub.toggle_off"),
                    b -> {
                        if (BlockFilterClientState.hiddenRegionIds().contains(r.shortId())) {
                            BlockFilterClientState.removeRegion(r.shortId());
                        } else {
                            BlockFilterClientState.addRegion(r.shortId());
                        }
                        layoutWidgets();
                    }
            ).bounds(rightX + COL_W - 36, rowY - 1, 36, 14).build());
        }
        if (regions.size() > LIST_VISIBLE_ROWS) {
            this.addRenderableWidget(Button.builder(Component.literal("▲"), b -> {
                regionScroll = Math.max(0, regionScroll - 1);
                layoutWidgets();
            }).bounds(rightX + COL_W - 50, LIST_TOP, 14, 14).build());
            this.addRenderableWidget(Button.builder(Component.literal("▼"), b -> {
                int max = Math.max(0, regions.size() - LIST_VISIBLE_ROWS);
                regionScroll = Math.min(max, regionScroll + 1);
                layoutWidgets();
            }).bounds(rightX + COL_W - 50, LIST_TOP + LIST_VISIBLE_ROWS * LIST_ROW_H - 14, 14, 14).build());
        }

        this.addRenderableWidget(Button.builder(
                Component.translatable("redstone_inspector.hub.close"),
                b -> onClose()
        ).bounds(this.width / 2 - 50, this.height - 28, 100, 20).build());
    }

    /**
     * A bare id gets the minecraft namespace, so "lever" becomes "minecraft:lever"; malformed ids
     * make tryParse return null.
     */
    private static Block parseBlock(String raw) {
        String s = raw.contains(":") ? raw : "minecraft:" + raw;
        Identifier id = Identifier.tryParse(s);
        if (id == null) return null;
        Block b = BuiltInRegistries.BLOCK.getValue(id);
        // An unknown id resolves to air, so air counts only when air was asked for: "foo" gives
        // null, and "air" gives Blocks.AIR.
        if (b == Blocks.AIR && !id.toString().equals("minecraft:air")) return null;
        return b;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // A translucent black backdrop, drawn before super so the widgets paint over it.
        g.fill(0, 0, this.width, this.height, 0x90000000);
        super.extractRenderState(g, mouseX, mouseY, delta);

        int leftX  = this.width / 2 - COL_W - COL_GAP / 2;
        int rightX = this.width / 2 + COL_GAP / 2;

        g.centeredText(this.font, this.title, this.width / 2, 10, 0xFFFFFFFF);

        // Column headers.
        g.text(this.font, Component.translatable("redstone_inspector.filter.col_blocks"),
                leftX, LIST_TOP - 12, 0xFFCCCCCC, false);
        g.text(this.font, Component.translatable("redstone_inspector.filter.col_regions"),
                rightX, LIST_TOP - 12, 0xFFCCCCCC, false);

        // Same list and scroll offset as layoutWidgets; the text starts 18 pixels in, clear of the
        // 14-wide delete button.
        List<Block> blocks = new ArrayList<>(BlockFilterClientState.hiddenBlocks());
        for (int i = 0; i < LIST_VISIBLE_ROWS && i + blockScroll < blocks.size(); i++) {
            Block target = blocks.get(i + blockScroll);
            int rowY = LIST_TOP + i * LIST_ROW_H;
            Identifier bid = BuiltInRegistries.BLOCK.getKey(target);
            g.text(this.font, Component.literal(bid.toString()), leftX + 18, rowY, 0xFFFFFFFF, false);
        }

        List<RegionData> regions = new ArrayList<>(RegionLabelClientStore.all());
        regions.sort(Comparator.comparingInt(RegionData::shortId));
        for (int i = 0; i < LIST_VISIBLE_ROWS && i + regionScroll < regions.size(); i++) {
            RegionData r = regions.get(i + regionScroll);
            int rowY = LIST_TOP + i * LIST_ROW_H;
            // Example: a region with short id 3 and an empty name reads "#3 (unnamed)".
            String label = "#" + r.shortId() + " " + (r.name().isEmpty() ? "(unnamed)" : r.name());
            // A 6x6 swatch in the region's colour, vertically centred in the row.
            g.fill(rightX, rowY + 3, rightX + 6, rowY + 9, r.colorArgb());
            g.text(this.font, Component.literal(label), rightX + 10, rowY, 0xFFFFFFFF, false);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running behind the screen.
        return false;
    }
}
