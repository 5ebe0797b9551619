package com.garletro.redstoneinspector.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.garletro.redstoneinspector.RedstoneInspectorRegistry;
import com.garletro.redstoneinspector.store.RegionData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * World-space renderer for saved flux regions. Draws each region's bounding
 * box as a colored wireframe (12 edges → 24 endpoints) plus a billboard
 * name above the top face that fades with distance.
 *
 * <p>Driven via {@code LevelRenderEvents.AFTER_TRANSLUCENT_FEATURES}
 * (wireframe + name plates on one {@link PoseStack} inside one
 * {@link MultiBufferSource.BufferSource}).</p>
 *
 * <p>Per-region: AABB inside test → fade alpha → if visible, draw 12 thick
 * lines via the {@code RenderTypes.lines()} render type. Names are
 * rendered via {@link Font#drawInBatch} into the same
 * {@link MultiBufferSource.BufferSource} after the lines are flushed.</p>
 *
 * <p>Regions faded out by distance are skipped before any drawing or
 * matrix push/pop.</p>
 */
public final class RegionLabelRenderer {
    private RegionLabelRenderer() {}

    /** Alpha added when the camera is inside a region so an enclosing
     *  region still reads. */
    private static final float INSIDE_ALPHA_BUMP = 0.30f;
    /** Wireframe line width. */
    private static final float LINE_WIDTH = 4.0f;

    public static void register() {
        LevelRenderEvents.AFTER_TRANSLUCENT_FEATURES.register(
            RegionLabelRenderer::onAfterTranslucentFeatures);
    }

    private static void onAfterTranslucentFeatures(LevelRenderContext ctx) {
        if (!RegionsClientState.displayEnabled) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        if (!mc.player.getItemBySlot(EquipmentSlot.HEAD).is(RedstoneInspectorRegistry.FLUX_GOGGLES_ITEM)) return;

        Collection<RegionData> regions = RegionLabelClientStore.all();
        if (regions.isEmpty()) return;

        Camera camera = ctx.gameRenderer().getMainCamera();
        Vec3 camPos = camera.position();
        PoseStack pose = ctx.poseStack();
        MultiBufferSource.BufferSource buffers = ctx.bufferSource();

        // Line batch for all region edges.
        VertexConsumer lineBuilder = buffers.getBuffer(RenderTypes.lines());

        // Name plates are collected here and drawn after the lines are
        // flushed.
        record Billboard(RegionData region, float alpha) {}
        List<Billboard> billboards = new ArrayList<>();

        for (RegionData r : regions) {
            AABB b = r.bbox();
            // Nearest-AABB distance from camera: clamps camera into the box
            // and measures the residual. INSIDE → 0.
            boolean inside = camPos.x >= b.minX && camPos.x <= b.maxX
                          && camPos.y >= b.minY && camPos.y <= b.maxY
                          && camPos.z >= b.minZ && camPos.z <= b.maxZ;
            double dist;
            if (inside) {
                dist = 0;
            } else {
                // Example: camera at (10,64,0) with box x 0..6, y 60..70, z 0..4 gives q =
                // (-4,0,0), so dist = 4.
                double qx = clamp(camPos.x, b.minX, b.maxX) - camPos.x;
                double qy = clamp(camPos.y, b.minY, b.maxY) - camPos.y;
                double qz = clamp(camPos.z, b.minZ, b.maxZ) - camPos.z;
                dist = Math.sqrt(qx * qx + qy * qy + qz * qz);
            }
            float alpha = distanceAlpha(dist);
            // Fully faded regions are skipped before any vertex or pose work.
            if (alpha <= 0) continue;
            // Capped at 1 so the alpha byte cannot exceed 255.
            if (inside) alpha = Math.min(1f, alpha + INSIDE_ALPHA_BUMP);

            // Example: alpha 0.5 → 128. The region's own alpha bits are replaced by this byte.
            int alphaByte = Math.max(0, Math.min(255, Math.round(alpha * 255f)));
            int argb = (r.colorArgb() & 0x00_FFFFFF) | (alphaByte << 24);

            drawBox(pose, lineBuilder, b, camPos, argb);

            // Name plate — skip when the region has no name and skip when
            // out of name radius to keep Font usage bounded.
            if (dist <= ClientSettings.regionLabelNameRadius && !r.name().isEmpty()) {
                billboards.add(new Billboard(r, alpha));
            }
        }

        // Flush the region edges before drawing the name plates.
        buffers.endBatch(RenderTypes.lines());

        if (!billboards.isEmpty()) {
            Font font = mc.font;
            for (Billboard bb : billboards) {
                drawNameBillboard(pose, buffers, camera, font, bb.region(), bb.alpha(), camPos);
            }
            // endBatch() with no argument flushes every remaining buffer, including the text.
            buffers.endBatch();
        }
    }

    // ─── math ────────────────────────────────────────────────────────────────

    private static double clamp(double v, double lo, double hi) {
        // Assumes lo <= hi, which holds for the AABBs built by the corner hotkey.
        return v < lo ? lo : Math.min(v, hi);
    }

    /**
     * Linear fade from 1 at near to 0 at far. With near 16 and far 48, d = 32 gives 0.5. When far
     * <= near, the division is never reached.
     */
    private static float distanceAlpha(double d) {
        double near = ClientSettings.regionLabelFadeNear;
        double far = ClientSettings.regionLabelFadeFar;
        if (d <= near) return 1f;
        if (d <= far) {
            return (float) (1 - (d - near) / (far - near));
        }
        return 0f;
    }

    /**
     * Draw the 12-edge wireframe of {@code box} into {@code builder}. Each
     * edge is 2 vertices with camera-relative coordinates; the normal is the
     * edge direction.
     */
    private static void drawBox(PoseStack pose, VertexConsumer builder,
                                AABB box, Vec3 cam, int argb) {
        // Camera-relative floats keep vertex precision at large world coordinates.
        float x1 = (float) (box.minX - cam.x);
        float y1 = (float) (box.minY - cam.y);
        float z1 = (float) (box.minZ - cam.z);
        float x2 = (float) (box.maxX - cam.x);
        float y2 = (float) (box.maxY - cam.y);
        float z2 = (float) (box.maxZ - cam.z);

        PoseStack.Pose pe = pose.last();
        // Bottom face
        line(builder, pe, x1,y1,z1, x2,y1,z1, argb);
        line(builder, pe, x2,y1,z1, x2,y1,z2, argb);
        line(builder, pe, x2,y1,z2, x1,y1,z2, argb);
        line(builder, pe, x1,y1,z2, x1,y1,z1, argb);
        // Top face
        line(builder, pe, x1,y2,z1, x2,y2,z1, argb);
        line(builder, pe, x2,y2,z1, x2,y2,z2, argb);
        line(builder, pe, x2,y2,z2, x1,y2,z2, argb);
        line(builder, pe, x1,y2,z2, x1,y2,z1, argb);
        // Verticals
        line(builder, pe, x1,y1,z1, x1,y2,z1, argb);
        line(builder, pe, x2,y1,z1, x2,y2,z1, argb);
        line(builder, pe, x2,y1,z2, x2,y2,z2, argb);
        line(builder, pe, x1,y1,z2, x1,y2,z2, argb);
    }

    /** One edge = two vertices. Normal is the (unnormalized) edge direction;
     *  thickness comes from the {@code setLineWidth} call. */
    private static void line(VertexConsumer builder, PoseStack.Pose pe,
                             float x1, float y1, float z1,
                             float x2, float y2, float z2,
                             int argb) {
        // Both vertices share the same normal, the unnormalized edge vector.
        float nx = x2 - x1, ny = y2 - y1, nz = z2 - z1;
        builder.addVertex(pe, x1, y1, z1).setNormal(pe, nx, ny, nz).setColor(argb).setLineWidth(LINE_WIDTH);
        builder.addVertex(pe, x2, y2, z2).setNormal(pe, nx, ny, nz).setColor(argb).setLineWidth(LINE_WIDTH);
    }

    /**
     * Render the region's name as a billboard offset +0.5 above the top
     * face, rotated to face the camera so the label stays readable from
     * every angle.
     */
    private static void drawNameBillboard(PoseStack pose,
                                          MultiBufferSource.BufferSource buffers,
                                          Camera camera,
                                          Font font,
                                          RegionData r,
                                          float alpha,
                                          Vec3 camPos) {
        AABB b = r.bbox();
        double tx = (b.minX + b.maxX) * 0.5;
        // Half a block above the top face. maxY is already the exclusive top edge, so the label
        // clears the box.
        double ty = b.maxY + 0.5;
        double tz = (b.minZ + b.maxZ) * 0.5;

        pose.pushPose();
        // Each billboard pushes and pops its own pose so translations never accumulate across
        // regions.
        pose.translate(tx - camPos.x, ty - camPos.y, tz - camPos.z);
        // Rotate to face the camera.
        pose.mulPose(camera.rotation());
        // Flip Y so the text is not upside down (the camera rotation already turns its X to the
        // camera's right), and shrink font pixels to world scale.
        pose.scale(0.025f, -0.025f, 0.025f);

        Component name = Component.literal(r.name());
        int w = font.width(name);
        int alphaByte = Math.max(0, Math.min(255, Math.round(alpha * 255f)));
        int colorWithAlpha = (r.colorArgb() & 0x00_FFFFFF) | (alphaByte << 24);
        Matrix4f matrix = pose.last().pose();
        font.drawInBatch(name,
            -w / 2f, 0,
            colorWithAlpha,
            false,
            matrix,
            buffers,
            Font.DisplayMode.NORMAL,
            0,
            15728880); // full-bright light
        pose.popPose();
    }
}
