/*
 * Draws a camera-relative wireframe around the block an air-placement right-click would hit, once
 * per frame after translucent features render. It first repeats the click handlers' choice:
 * nothing targeted, or a targeted block where vanilla placement fails, means the click would fire.
 * Otherwise nothing is drawn. It then takes the same target the click would use. Finally drawBox
 * turns the inflated unit box into twelve segments through line and flushes the line buffer.
 */
package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Outline of the block position the player is targeting for {@code AirPlacementHotkey}
 * placement, coloured by whether that position is replaceable.
 */
public final class AirPlacementPreviewRenderer {
    private AirPlacementPreviewRenderer() {}

    /** Outline line width. */
    private static final float LINE_WIDTH = 3.0f;

    /** Outward inflation around the target block so the outline doesn't z-fight its faces. */
    private static final float INFLATE = 0.005f;

    public static void register() {
        LevelRenderEvents.AFTER_TRANSLUCENT_FEATURES.register(AirPlacementPreviewRenderer::onAfterTranslucent);
    }

    /**
     * Every early return draws nothing, so the outline disappears as soon as the toggle, player,
     * held item or hit test stops matching the click path.
     */
    private static void onAfterTranslucent(LevelRenderContext ctx) {
        if (!AirPlacementHotkey.enabled) return;

        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) return;

        // Preview shows only when the click would actually fire: BlockItem in main-hand AND
        // (a) mid-air (no visible hit) or (b) the regular placement against the hit block fails.
        if (!(player.getItemInHand(InteractionHand.MAIN_HAND).getItem() instanceof BlockItem)) return;
        HitResult hit = mc.hitResult;
        boolean fires;
        if (hit == null || hit.getType() == HitResult.Type.MISS) {
            fires = true;
        } else if (hit instanceof BlockHitResult bhr) {
            // Builds the same placement context the use-block handler builds, so the preview and
            // the click agree on whether vanilla would place.
            BlockPlaceContext placeCtx = new BlockPlaceContext(
                    new UseOnContext(player, InteractionHand.MAIN_HAND, bhr));
            fires = !placeCtx.canPlace();
        } else {
            // An entity hit is neither a miss nor a block hit, so neither click handler sends a
            // payload and no preview is shown.
            fires = false;
        }
        if (!fires) return;

        // With nothing targeted the click takes a fluid source on the ray first, so the preview does too.
        BlockPos target = hit == null || hit.getType() == HitResult.Type.MISS ? AirPlacementHotkey.fluidPickPos(player) : null;
        // fluidPickPos yields null when its clip hits nothing, and a targeted block skips it. Both
        // cases fall back to the far end of the view ray.
        if (target == null) target = AirPlacementHotkey.projectedAirPos(player);
        if (target == null) return;

        BlockState st = mc.level.getBlockState(target);
        // The colour is chosen from the live client block state, so it can change between frames
        // as the world changes.
        int color = st.canBeReplaced() ? ClientSettings.airPlaceOkArgb : ClientSettings.airPlaceFailArgb;

        Camera camera = ctx.gameRenderer().getMainCamera();
        // The camera position is subtracted from every corner in drawBox, so vertices stay small
        // and relative to the viewer.
        Vec3 camPos = camera.position();

        PoseStack pose = ctx.poseStack();
        MultiBufferSource.BufferSource buffers = ctx.bufferSource();
        var lineBuilder = buffers.getBuffer(RenderTypes.lines());

        // For a target at x=10 the box spans 9.995 to 11.005 after inflation, 1.01 wide on each
        // axis.
        AABB box = new AABB(
                target.getX(), target.getY(), target.getZ(),
                target.getX() + 1, target.getY() + 1, target.getZ() + 1
        ).inflate(INFLATE);

        drawBox(pose, lineBuilder, box, camPos, color);

        // Flushing here draws the lines right away, after translucent geometry, instead of leaving
        // them for a later batch.
        buffers.endBatch(RenderTypes.lines());
    }

    /** 12-edge wireframe of {@code box}, relative to the camera. */
    private static void drawBox(PoseStack pose, VertexConsumer builder,
                                AABB box, Vec3 cam, int argb) {
        // Worked example: box minX 9.995, maxX 11.005, camera x 9.5 gives x1 = 0.495 and x2 =
        // 1.505.
        float x1 = (float) (box.minX - cam.x);
        float y1 = (float) (box.minY - cam.y);
        float z1 = (float) (box.minZ - cam.z);
        float x2 = (float) (box.maxX - cam.x);
        float y2 = (float) (box.maxY - cam.y);
        float z2 = (float) (box.maxZ - cam.z);
        PoseStack.Pose pe = pose.last();
        // Bottom face edges at y1, then top face edges at y2, then the four vertical edges joining
        // them.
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
        // The normal carries the unnormalised segment direction, as line rendering uses it to
        // orient the line. A bottom X edge gives (1.01, 0, 0).
        float nx = x2 - x1, ny = y2 - y1, nz = z2 - z1;
        builder.addVertex(pe, x1, y1, z1).setNormal(pe, nx, ny, nz).setColor(argb).setLineWidth(LINE_WIDTH);
        builder.addVertex(pe, x2, y2, z2).setNormal(pe, nx, ny, nz).setColor(argb).setLineWidth(LINE_WIDTH);
    }
}
