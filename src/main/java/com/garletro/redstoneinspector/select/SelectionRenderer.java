package com.garletro.redstoneinspector.select;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.garletro.redstoneinspector.client.ClientSettings;

import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Renders the whole multi-selection set plus the cuboid pending corner in
 * world space, driven entirely off {@link SelectModeClientState}.
 *
 * <p>Draws a lines outline per selected cell using the
 * {@code RenderTypes.lines()} buffer. Color comes from
 * {@link ClientSettings#selectionColor}; ghost and corner outlines use their
 * own configured colors.
 */
public final class SelectionRenderer {

    /** Line thickness in pixels. */
    private static final float LINE_WIDTH = 4.0f;

    private SelectionRenderer() {}

    public static void register() {
        LevelRenderEvents.AFTER_TRANSLUCENT_FEATURES
                .register(SelectionRenderer::onAfterTranslucentFeatures);
    }

    private static void onAfterTranslucentFeatures(LevelRenderContext ctx) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // Skip when select mode is off and nothing is selected.
        if (!SelectModeClientState.modeActive && SelectModeClientState.size() == 0) return;
        Set<BlockPos> selected = SelectModeClientState.snapshot();
        BlockPos corner = SelectModeClientState.pendingCuboidCorner;
        // Select mode can be active with nothing selected and no corner, which leaves nothing to
        // draw.
        if (selected.isEmpty() && corner == null) return;
        Camera camera = ctx.gameRenderer().getMainCamera();
        Vec3 camPos = camera.position();

        PoseStack pose = ctx.poseStack();
        MultiBufferSource.BufferSource buffers = ctx.bufferSource();
        // One lines buffer is shared by the selection, ghost and corner layers and flushed once at
        // the end.
        VertexConsumer lineBuilder = buffers.getBuffer(RenderTypes.lines());

        // selected cells: solid outline at their CURRENT (pre-shift) positions.
        for (BlockPos p : selected) {
            drawBox(pose, lineBuilder, new AABB(p), camPos, ClientSettings.selectionColor);
        }

        // ghost layer while grabbing: a second outline at each cell's
        // transformed destination, distinguished by color.
        if (SelectModeClientState.grabbing) {
            // A null offset is treated as no shift.
            BlockPos offset = SelectModeClientState.grabOffset != null
                    ? SelectModeClientState.grabOffset : BlockPos.ZERO;
            BlockPos pivot = SelectModeClientState.grabAnchor;
            int steps = SelectModeClientState.rotationSteps;
            // Without a shift or rotation, the ghost would sit exactly on the selection outline,
            // so it is not drawn.
            if (!offset.equals(BlockPos.ZERO) || steps != 0) {
                for (BlockPos p : selected) {
                    BlockPos ghost = SelectModeClientState.transformCell(p, pivot, steps, offset);
                    drawBox(pose, lineBuilder, new AABB(ghost), camPos,
                            ClientSettings.selectionGhostColor);
                }
            }
        }

        // pending cuboid corner: a distinct marker so the second corner is obvious.
        if (corner != null) {
            drawBox(pose, lineBuilder, new AABB(corner), camPos,
                    ClientSettings.selectionCornerColor);
        }
        // Flushes the lines buffer filled above in this render event.
        buffers.endBatch(RenderTypes.lines());
    }

    /** World-space → camera-space conversion + line batches for the 12 box edges.
     *  Each pair of emitted vertices draws one line at {@link #LINE_WIDTH}. */
    private static void drawBox(PoseStack pose, VertexConsumer builder, AABB box, Vec3 cam, int argb) {
        // The camera is subtracted in double before narrowing to float, so far-out coordinates
        // keep precision. At x=30,000,000 a float's step is 2.0.
        float x1 = (float) (box.minX - cam.x);
        float y1 = (float) (box.minY - cam.y);
        float z1 = (float) (box.minZ - cam.z);
        float x2 = (float) (box.maxX - cam.x);
        float y2 = (float) (box.maxY - cam.y);
        float z2 = (float) (box.maxZ - cam.z);

        // All 12 edges use the current top pose.
        PoseStack.Pose pe = pose.last();
        // bottom square (y1)
        line(builder, pe, x1, y1, z1, x2, y1, z1, argb);
        line(builder, pe, x2, y1, z1, x2, y1, z2, argb);
        line(builder, pe, x2, y1, z2, x1, y1, z2, argb);
        line(builder, pe, x1, y1, z2, x1, y1, z1, argb);
        // top square (y2)
        line(builder, pe, x1, y2, z1, x2, y2, z1, argb);
        line(builder, pe, x2, y2, z1, x2, y2, z2, argb);
        line(builder, pe, x2, y2, z2, x1, y2, z2, argb);
        line(builder, pe, x1, y2, z2, x1, y2, z1, argb);
        // four verticals
        line(builder, pe, x1, y1, z1, x1, y2, z1, argb);
        line(builder, pe, x2, y1, z1, x2, y2, z1, argb);
        line(builder, pe, x2, y1, z2, x2, y2, z2, argb);
        line(builder, pe, x1, y1, z2, x1, y2, z2, argb);
    }

    private static void line(VertexConsumer builder, PoseStack.Pose pe,
                              float x1, float y1, float z1, float x2, float y2, float z2, int argb) {
        // The normal is the unnormalized edge direction, set identically on both vertices of the
        // line.
        float nx = x2 - x1, ny = y2 - y1, nz = z2 - z1;
        builder.addVertex(pe, x1, y1, z1).setNormal(pe, nx, ny, nz).setColor(argb).setLineWidth(LINE_WIDTH);
        builder.addVertex(pe, x2, y2, z2).setNormal(pe, nx, ny, nz).setColor(argb).setLineWidth(LINE_WIDTH);
    }
}
