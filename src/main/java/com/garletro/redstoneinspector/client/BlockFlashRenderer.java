package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Renders every currently-active flash as a translucent filled box using
 * the debug filled-box buffer, fading with the flash's remaining life.
 */
public final class BlockFlashRenderer {
    private BlockFlashRenderer() {}

    public static void register() {
        LevelRenderEvents.AFTER_TRANSLUCENT_FEATURES.register(BlockFlashRenderer::render);
    }

    private static void render(LevelRenderContext ctx) {
        // Runs every frame; the snapshot also purges expired entries from the map.
        List<BlockFlashClientState.Entry> snap = BlockFlashClientState.snapshot();
        // Bail out before fetching a buffer when there is nothing to draw.
        if (snap.isEmpty()) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        Camera camera = ctx.gameRenderer().getMainCamera();
        Vec3 cam = camera.position();

        PoseStack pose = ctx.poseStack();
        MultiBufferSource.BufferSource buffers = ctx.bufferSource();
        VertexConsumer builder = buffers.getBuffer(RenderTypes.debugFilledBox());

        for (BlockFlashClientState.Entry e : snap) {
            BlockPos p = e.pos();
            // Fade alpha with the flash's remaining life (0..1). Floor so
            // the flash stays faintly visible until it expires.
            int alpha = Math.max(8, Math.round(160f * e.life()));
            // The mask discards any alpha in the setting, so only the computed fade sets
            // transparency.
            int argb = (alpha << 24) | (ClientSettings.blockFlashRgb & 0x00FFFFFF);

            // Use the block's actual shape instead of a generic full cube.
            BlockState st = mc.level.getBlockState(p);
            // Air skips the shape lookup and falls through to the full-cube branch.
            VoxelShape shape = st.isAir() ? null : st.getShape(mc.level, p);
            double bx = p.getX(), by = p.getY(), bz = p.getZ();
            if (shape != null && !shape.isEmpty()) {
                // Shape boxes are block-local, so add the block origin and subtract the camera to
                // get camera-relative floats.
                shape.forAllBoxes((mnX, mnY, mnZ, mxX, mxY, mxZ) -> emitBox(pose, builder,
                        (float) (bx + mnX - cam.x), (float) (by + mnY - cam.y), (float) (bz + mnZ - cam.z),
                        (float) (bx + mxX - cam.x), (float) (by + mxY - cam.y), (float) (bz + mxZ - cam.z),
                        argb));
            } else {
                // Air or empty shape: fall back to the full-cube box so the
                // user still gets a visible flash.
                emitBox(pose, builder,
                        (float) (bx - cam.x), (float) (by - cam.y), (float) (bz - cam.z),
                        (float) (bx + 1 - cam.x), (float) (by + 1 - cam.y), (float) (bz + 1 - cam.z),
                        argb);
            }
        }

        // Flush this render type now so the boxes are drawn in this pass.
        buffers.endBatch(RenderTypes.debugFilledBox());
    }

    /** Emits an axis-aligned box as six quads with the given ARGB colour.
     *  Called once per box in a block's shape (or once with the full unit
     *  cube as fallback). */
    private static void emitBox(PoseStack pose, VertexConsumer b,
                                float x1, float y1, float z1,
                                float x2, float y2, float z2,
                                int argb) {
        // All six faces use the pose's current matrix.
        PoseStack.Pose pe = pose.last();
        // North (z = z1).
        emitQuad(b, pe, x1, y1, z1,  x2, y1, z1,  x2, y2, z1,  x1, y2, z1, argb);
        // South (z = z2).
        emitQuad(b, pe, x2, y1, z2,  x1, y1, z2,  x1, y2, z2,  x2, y2, z2, argb);
        // West (x = x1).
        emitQuad(b, pe, x1, y1, z2,  x1, y1, z1,  x1, y2, z1,  x1, y2, z2, argb);
        // East (x = x2).
        emitQuad(b, pe, x2, y1, z1,  x2, y1, z2,  x2, y2, z2,  x2, y2, z1, argb);
        // Top (y = y2).
        emitQuad(b, pe, x1, y2, z1,  x2, y2, z1,  x2, y2, z2,  x1, y2, z2, argb);
        // Bottom (y = y1).
        emitQuad(b, pe, x1, y1, z2,  x2, y1, z2,  x2, y1, z1,  x1, y1, z1, argb);
    }

    private static void emitQuad(VertexConsumer b, PoseStack.Pose pe,
                                 float ax, float ay, float az,
                                 float bx, float by, float bz,
                                 float cx, float cy, float cz,
                                 float dx, float dy, float dz,
                                 int argb) {
        // Four vertices make one quad; each vertex carries the same colour.
        b.addVertex(pe, ax, ay, az).setColor(argb);
        b.addVertex(pe, bx, by, bz).setColor(argb);
        b.addVertex(pe, cx, cy, cz).setColor(argb);
        b.addVertex(pe, dx, dy, dz).setColor(argb);
    }
}
