package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.garletro.redstoneinspector.RedstoneInspectorRegistry;
import com.garletro.redstoneinspector.item.RegionLabelerSelection;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Renders the in-progress two-corner region-creation preview:
 *   - The committed corner(s) from the labeler's selection component, each
 *     outlined in its own color.
 *   - When only corner A is set, a preview bbox from corner A to whatever
 *     block the player is currently looking at.
 *   - The bbox between both corners once both are committed.
 *
 * <p>Corners come from the labeler held in the main hand or off-hand (its
 * {@link RegionLabelerSelection}
 * component); if that has no corner A, the corner A pending from the
 * corner hotkey is used instead.
 */

public final class RegionPendingSelectionRenderer {

    private RegionPendingSelectionRenderer() {}

    /** Look-target preview box color. */
    private static final int PENDING_ARGB = 0xCCFFD080;
    /** Box color once both corners are committed. */
    private static final int COMMITTED_ARGB = 0xCC7EC8E3;
    /** Per-corner highlight for A — matches HUD's a_set color. */
    private static final int CORNER_A_ARGB = 0xFF7EC8E3;
    /** Per-corner highlight for B — matches HUD's b_set color. */
    private static final int CORNER_B_ARGB = 0xFFE36F7E;
    private static final float LINE_WIDTH = 4.0f;
    /** Slight outward inflation so the corner cube doesn't z-fight the bbox faces. */
    private static final float CORNER_PAD = 0.02f;

    public static void register() {
        // Registered for the pass after translucent features, so the outlines are drawn after
        // translucent geometry.
        LevelRenderEvents.AFTER_TRANSLUCENT_FEATURES.register(
            RegionPendingSelectionRenderer::onAfterTranslucent);
    }

    private static void onAfterTranslucent(LevelRenderContext ctx) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) return;

        // Look up a labeler stack in either hand. Pull the persisted selection —
        // either corner may be unset.
        BlockPos a = null;
        BlockPos b = null;
        ItemStack stack = ItemStack.EMPTY;
        // The main hand wins when both hands hold a labeler, the same preference as the HUD
        // overlay.
        ItemStack main = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (main.is(RedstoneInspectorRegistry.REGION_LABELER_ITEM)) {
            stack = main;
        } else {
            ItemStack off = player.getItemInHand(InteractionHand.OFF_HAND);
            if (off.is(RedstoneInspectorRegistry.REGION_LABELER_ITEM)) stack = off;
        }
        if (!stack.isEmpty()) {
            RegionLabelerSelection sel = stack.getOrDefault(
                RedstoneInspectorRegistry.REGION_LABELER_SELECTION_COMPONENT,
                RegionLabelerSelection.EMPTY);
            a = sel.cornerA();
            b = sel.cornerB();
        }
        // Fall back to the corner A marked by the hotkey.
        if (a == null) {
            // Only A falls back. B still comes from the stack, so B can be set while A is null.
            a = RegionCornerHotkey.pendingCornerA();
        }
        // Returns only when both corners are null. A lone B still gets its own highlight below.
        if (a == null && b == null) return;

        // Look-target preview: only fires when we're mid-selection (corner A set
        // but no corner B yet in the stack).
        BlockPos previewB = b;
        boolean isPreview = false;
        // The preview exists only between the two clicks. If the crosshair isn't on a block,
        // previewB stays null and only A's cell is outlined.
        if (a != null && b == null) {
            HitResult hit = mc.hitResult;
            if (hit instanceof BlockHitResult bhr
                && bhr.getType() == HitResult.Type.BLOCK) {
                previewB = bhr.getBlockPos();
                isPreview = true;
            }
        }

        Camera camera = ctx.gameRenderer().getMainCamera();
        Vec3 camPos = camera.position();
        PoseStack pose = ctx.poseStack();
        MultiBufferSource.BufferSource buffers = ctx.bufferSource();
        VertexConsumer lineBuilder = buffers.getBuffer(RenderTypes.lines());

        // With both corners committed, previewB equals b and the box uses the committed color.
        if (a != null && previewB != null) {
            AABB box = aabbOfCells(a, previewB);
            int color = isPreview ? PENDING_ARGB : COMMITTED_ARGB;
            drawBox(pose, lineBuilder, box, camPos, color);
        } else if (a != null) {
            // Only corner A and no look target: outline its cell in the A color.
            drawBox(pose, lineBuilder, cellBox(a), camPos, CORNER_A_ARGB);
        }

        // Explicit per-corner highlights — distinct hue per corner so A and B
        // are visually distinguishable on the world (and in HUD text).
        if (a != null) {
            drawBox(pose, lineBuilder, cellBox(a).inflate(CORNER_PAD),
                camPos, CORNER_A_ARGB);
        }
        if (b != null) {
            drawBox(pose, lineBuilder, cellBox(b).inflate(CORNER_PAD),
                camPos, CORNER_B_ARGB);
        }

        // Flushes the line batch now, so these lines are drawn within this render pass.
        buffers.endBatch(RenderTypes.lines());
    }

    /**
     * The unit cube occupied by the block, from its corner to +1 on each axis.
     */
    private static AABB cellBox(BlockPos p) {
        return new AABB(p.getX(), p.getY(), p.getZ(),
                        p.getX() + 1, p.getY() + 1, p.getZ() + 1);
    }

    /** Box covering both cells inclusively: per-axis min to max + 1. */
    private static AABB aabbOfCells(BlockPos a, BlockPos b) {
        // For example, a=(2,5,-3) and b=(0,5,1) give the box (0,5,-3) to (3,6,2).
        int x1 = Math.min(a.getX(), b.getX());
        int y1 = Math.min(a.getY(), b.getY());
        int z1 = Math.min(a.getZ(), b.getZ());
        int x2 = Math.max(a.getX(), b.getX()) + 1;
        int y2 = Math.max(a.getY(), b.getY()) + 1;
        int z2 = Math.max(a.getZ(), b.getZ()) + 1;
        return new AABB(x1, y1, z1, x2, y2, z2);
    }

    private static void drawBox(PoseStack pose, VertexConsumer builder, AABB box,
                                Vec3 cam, int argb) {
        // The camera is subtracted in double before narrowing to float. At large world
        // coordinates, float alone would lose the precision needed to place edges.
        float x1 = (float) (box.minX - cam.x);
        float y1 = (float) (box.minY - cam.y);
        float z1 = (float) (box.minZ - cam.z);
        float x2 = (float) (box.maxX - cam.x);
        float y2 = (float) (box.maxY - cam.y);
        float z2 = (float) (box.maxZ - cam.z);
        // Uses the current top of the pose stack.
        PoseStack.Pose pe = pose.last();

        // Bottom face
        line(builder, pe, x1, y1, z1, x2, y1, z1, argb);
        line(builder, pe, x2, y1, z1, x2, y1, z2, argb);
        line(builder, pe, x2, y1, z2, x1, y1, z2, argb);
        line(builder, pe, x1, y1, z2, x1, y1, z1, argb);

        // Top face
        line(builder, pe, x1, y2, z1, x2, y2, z1, argb);
        line(builder, pe, x2, y2, z1, x2, y2, z2, argb);
        line(builder, pe, x2, y2, z2, x1, y2, z2, argb);
        line(builder, pe, x1, y2, z2, x1, y2, z1, argb);

        // Vertical edges
        line(builder, pe, x1, y1, z1, x1, y2, z1, argb);
        line(builder, pe, x2, y1, z1, x2, y2, z1, argb);
        line(builder, pe, x2, y1, z2, x2, y2, z2, argb);
        line(builder, pe, x1, y1, z2, x1, y2, z2, argb);
    }

    private static void line(VertexConsumer builder, PoseStack.Pose pe,
                             float x1, float y1, float z1,
                             float x2, float y2, float z2, int argb) {
        // The normal carries the segment direction, unnormalized, which the lines render type uses
        // to orient each line.
        float nx = x2 - x1, ny = y2 - y1, nz = z2 - z1;
        builder.addVertex(pe, x1, y1, z1).setNormal(pe, nx, ny, nz).setColor(argb).setLineWidth(LINE_WIDTH);
        builder.addVertex(pe, x2, y2, z2).setNormal(pe, nx, ny, nz).setColor(argb).setLineWidth(LINE_WIDTH);
    }
}
