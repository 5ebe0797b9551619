/*
 * Draws a wireframe, every frame after translucent features, for each position in
 * LinkedNetworkClientState.positions. It draws in two passes: first into the secondary
 * block-outline buffer with a translucent colour, then into the lines buffer fully opaque. Each
 * pass is flushed with endBatch before the next starts. When DustDecayHotkey.enabled is set and a
 * position has an entry in dustPower, dustColor replaces the fixed cyan. Each outline follows the
 * block's current collision-free shape boxes and is built in camera-relative coordinates.
 */
package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.Set;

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

/** Outlines every position of the linked network, once through walls (translucent) and once on top. */
public final class LinkedNetworkRenderer {
    /**
     * Both constants share one RGB and differ only in alpha (0xFF on top, 0x90 through walls).
     */
    private static final int COLOR_ON_TOP = 0xFF40D8FF;
    private static final int COLOR_THROUGH = 0x9040D8FF;

    private LinkedNetworkRenderer() {}

    public static void register() {
        LevelRenderEvents.AFTER_TRANSLUCENT_FEATURES.register(LinkedNetworkRenderer::render);
    }

    /** Map a dust signal power (0..15) to an ARGB colour. alpha is 0..0xFF. */
    private static int dustColor(int power, int alpha) {
        // Clamps power to 0..15. The multiply runs before the integer division: power 15 gives
        // r=255, g=b=60; power 8 gives r=80+1400/15=173 and g=b=30+240/15=46.
        int p = Math.max(0, Math.min(15, power));
        // Red ramps 80 .. 255; green and blue stay low (30 .. 60).
        int r = 0x50 + (0xAF * p / 15);
        int g = 0x1E + (0x1E * p / 15);
        int b = 0x1E + (0x1E * p / 15);
        // Unpowered dust is drawn grey.
        if (p == 0) {
            r = 110;
            g = 110;
            b = 110;
        }
        // Callers pass only 0x90 or 0xFF as alpha, so it fits in the top byte.
        return (alpha << 24) | (r << 16) | (g << 8) | b;
    }

    private static void render(LevelRenderContext ctx) {
        Set<BlockPos> positions = LinkedNetworkClientState.positions;
        // Returns before any buffer is opened when there is nothing to draw.
        if (positions.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        // drawOutline reads block states from mc.level, so nothing is drawn without a level.
        if (mc.level == null) return;
        boolean decay = DustDecayHotkey.enabled;
        Map<BlockPos, Integer> dustPower = LinkedNetworkClientState.dustPower;
        Camera camera = ctx.gameRenderer().getMainCamera();
        // Every vertex has this position subtracted, so coordinates are relative to the camera.
        Vec3 cam = camera.position();
        PoseStack pose = ctx.poseStack();
        MultiBufferSource.BufferSource buffers = ctx.bufferSource();
        VertexConsumer through = buffers.getBuffer(RenderTypes.secondaryBlockOutline());
        // Positions without a dustPower entry keep the default colour even in decay mode.
        for (BlockPos pos : positions) {
            int argb = COLOR_THROUGH;
            if (decay) {
                Integer pw = dustPower.get(pos);
                if (pw != null) argb = dustColor(pw, 0x90);
            }
            drawOutline(pose, through, mc, pos, cam, argb);
        }
        // Flushes the through-wall pass before the lines buffer is requested, so the two passes
        // draw in this order.
        buffers.endBatch(RenderTypes.secondaryBlockOutline());
        VertexConsumer top = buffers.getBuffer(RenderTypes.lines());
        for (BlockPos pos : positions) {
            int argb = COLOR_ON_TOP;
            if (decay) {
                Integer pw = dustPower.get(pos);
                if (pw != null) argb = dustColor(pw, 0xFF);
            }
            drawOutline(pose, top, mc, pos, cam, argb);
        }
        buffers.endBatch(RenderTypes.lines());
    }

    private static void drawOutline(PoseStack pose, VertexConsumer builder, Minecraft mc, BlockPos pos, Vec3 cam, int argb) {
        // Uses the block state present now, so a slab gets a half-height box rather than a full
        // cube.
        BlockState st = mc.level.getBlockState(pos);
        VoxelShape shape = st.getShape(mc.level, pos);
        double bx = pos.getX();
        double by = pos.getY();
        double bz = pos.getZ();
        // An empty shape, such as air, falls back to the full unit cube so the position stays
        // visible.
        if (shape.isEmpty()) {
            drawEdgeBox(pose, builder,
                (float) (bx - cam.x), (float) (by - cam.y), (float) (bz - cam.z),
                (float) (bx + 1.0 - cam.x), (float) (by + 1.0 - cam.y), (float) (bz + 1.0 - cam.z),
                argb);
            return;
        }
        // Each box of a multi-box shape, such as stairs, gets its own 12-edge wireframe.
        shape.forAllBoxes((minX, minY, minZ, maxX, maxY, maxZ) -> drawEdgeBox(pose, builder,
            (float) (bx + minX - cam.x), (float) (by + minY - cam.y), (float) (bz + minZ - cam.z),
            (float) (bx + maxX - cam.x), (float) (by + maxY - cam.y), (float) (bz + maxZ - cam.z),
            argb));
    }

    /** 12-edge wireframe of a box in the given colour. */
    private static void drawEdgeBox(PoseStack pose, VertexConsumer builder, float x1, float y1, float z1, float x2, float y2, float z2, int argb) {
        // The same pose entry transforms all twelve edges.
        PoseStack.Pose entry = pose.last();
        // Bottom face loop.
        emitEdge(builder, entry, x1, y1, z1, x2, y1, z1, argb);
        emitEdge(builder, entry, x2, y1, z1, x2, y1, z2, argb);
        emitEdge(builder, entry, x2, y1, z2, x1, y1, z2, argb);
        emitEdge(builder, entry, x1, y1, z2, x1, y1, z1, argb);
        // Top face loop.
        emitEdge(builder, entry, x1, y2, z1, x2, y2, z1, argb);
        emitEdge(builder, entry, x2, y2, z1, x2, y2, z2, argb);
        emitEdge(builder, entry, x2, y2, z2, x1, y2, z2, argb);
        emitEdge(builder, entry, x1, y2, z2, x1, y2, z1, argb);
        // Four verticals connecting the loops.
        emitEdge(builder, entry, x1, y1, z1, x1, y2, z1, argb);
        emitEdge(builder, entry, x2, y1, z1, x2, y2, z1, argb);
        emitEdge(builder, entry, x2, y1, z2, x2, y2, z2, argb);
        emitEdge(builder, entry, x1, y1, z2, x1, y2, z2, argb);
    }

    private static void emitEdge(VertexConsumer builder, PoseStack.Pose entry, float x1, float y1, float z1, float x2, float y2, float z2, int argb) {
        // The normal is the raw edge vector, not normalised; a one-block edge along x gives (1, 0,
        // 0).
        float nx = x2 - x1;
        float ny = y2 - y1;
        float nz = z2 - z1;
        // Thick lines so the walk outline reads at a glance.
        builder.addVertex(entry, x1, y1, z1).setNormal(entry, nx, ny, nz).setColor(argb).setLineWidth(4.5f);
        // Both ends of an edge carry the same colour, so each segment is one solid colour.
        builder.addVertex(entry, x2, y2, z2).setNormal(entry, nx, ny, nz).setColor(argb).setLineWidth(4.5f);
    }
}
