/*
 * After translucent world features are drawn, outlines the block cell of each set probe slot in
 * its own colour. Corners are made relative to the camera, and all twelve edges go into one line
 * buffer. The buffer is flushed before the handler returns. Nothing is drawn while both slots are
 * empty.
 */
package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Optional;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ProbeRenderer {
    /**
     * Packed ARGB colours, both with alpha 0xCC.
     */
    private static final int A_ARGB = 0xCC7EE39A;
    private static final int B_ARGB = 0xCCE36F7E;
    private static final float LINE_W = 4.0f;
    /**
     * Grows the cell by 0.01 on each side, so a block at x=10 spans 9.99 to 11.01 and the edges do
     * not lie exactly on its faces.
     */
    private static final float INFLATE = 0.01f;

    private ProbeRenderer() {
    }

    public static void register() {
        LevelRenderEvents.AFTER_TRANSLUCENT_FEATURES.register(ProbeRenderer::onAfterTranslucent);
    }

    private static void onAfterTranslucent(LevelRenderContext ctx) {
        Optional<BlockPos> a = ProbeClientState.slotA();
        Optional<BlockPos> b = ProbeClientState.slotB();
        if (a.isEmpty() && b.isEmpty()) {
            return;
        }

        Camera camera = ctx.gameRenderer().getMainCamera();
        Vec3 camPos = camera.position();

        PoseStack pose = ctx.poseStack();
        MultiBufferSource.BufferSource buffers = ctx.bufferSource();

        // Both boxes share this one buffer.
        VertexConsumer lines = buffers.getBuffer(RenderTypes.lines());

        if (a.isPresent()) {
            drawBox(pose, lines, cellBox(a.get()), camPos, A_ARGB);
        }

        if (b.isPresent()) {
            drawBox(pose, lines, cellBox(b.get()), camPos, B_ARGB);
        }

        // Flushing here draws the lines inside this event instead of leaving them to a later
        // batch.
        buffers.endBatch(RenderTypes.lines());
    }

    private static AABB cellBox(BlockPos p) {
        return new AABB(p.getX(), p.getY(), p.getZ(),
                p.getX() + 1, p.getY() + 1, p.getZ() + 1).inflate(INFLATE);
    }

    /**
     * Subtracts the camera position in double before narrowing to float, so large world
     * coordinates keep their precision.
     */
    private static void drawBox(PoseStack pose, VertexConsumer builder, AABB box, Vec3 cam, int argb) {
        float x1 = (float) (box.minX - cam.x);
        float y1 = (float) (box.minY - cam.y);
        float z1 = (float) (box.minZ - cam.z);
        float x2 = (float) (box.maxX - cam.x);
        float y2 = (float) (box.maxY - cam.y);
        float z2 = (float) (box.maxZ - cam.z);

        PoseStack.Pose pe = pose.last();

        // Bottom rectangle at y1; the next four are the top rectangle and the last four the
        // vertical edges.
        line(builder, pe, x1, y1, z1, x2, y1, z1, argb);
        line(builder, pe, x2, y1, z1, x2, y1, z2, argb);
        line(builder, pe, x2, y1, z2, x1, y1, z2, argb);
        line(builder, pe, x1, y1, z2, x1, y1, z1, argb);

        line(builder, pe, x1, y2, z1, x2, y2, z1, argb);
        line(builder, pe, x2, y2, z1, x2, y2, z2, argb);
        line(builder, pe, x2, y2, z2, x1, y2, z2, argb);
        line(builder, pe, x1, y2, z2, x1, y2, z1, argb);

        line(builder, pe, x1, y1, z1, x1, y2, z1, argb);
        line(builder, pe, x2, y1, z1, x2, y2, z1, argb);
        line(builder, pe, x2, y1, z2, x2, y2, z2, argb);
        line(builder, pe, x1, y1, z2, x1, y2, z2, argb);
    }

    private static void line(VertexConsumer builder, PoseStack.Pose pe,
                             float x1, float y1, float z1, float x2, float y2, float z2, int argb) {
        // Line rendering takes the normal as the segment direction, passed unnormalized; an x edge
        // from 9.99 to 11.01 gets (1.02, 0, 0).
        float nx = x2 - x1;
        float ny = y2 - y1;
        float nz = z2 - z1;
        builder.addVertex(pe, x1, y1, z1).setNormal(pe, nx, ny, nz).setColor(argb).setLineWidth(LINE_W);
        builder.addVertex(pe, x2, y2, z2).setNormal(pe, nx, ny, nz).setColor(argb).setLineWidth(LINE_W);
    }
}
