/*
 * Draws an extra head-sized model over a humanoid when its head slot holds the flux goggles item.
 * The layer builds its own model from the baked part passed in at construction. On each submit it
 * copies the parent model's head position, rotation and visibility onto that model's head before
 * queuing it with a fixed texture. As a result, the overlay turns with the head and hides whenever
 * the head does.
 */
package com.garletro.redstoneinspector.client.helmet;

import com.mojang.blaze3d.vertex.PoseStack;
import com.garletro.redstoneinspector.RedstoneInspectorRegistry;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

public class FluxHelmetLayer<S extends HumanoidRenderState, M extends HumanoidModel<S>> extends RenderLayer<S, M> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("redstone_inspector", "textures/entity/equipment/helmet/flux_helmet_extras.png");
    private final FluxHelmetModel helmetModel;

    public FluxHelmetLayer(RenderLayerParent<S, M> parent, ModelPart helmetRoot) {
        super(parent);
        this.helmetModel = new FluxHelmetModel(helmetRoot);
    }

    @Override
    public void submit(PoseStack pose, SubmitNodeCollector collector, int packedLight, S state, float yRot, float xRot) {
        // Any other head item, or an empty slot, returns here before anything is submitted.
        if (!state.headEquipment.is(RedstoneInspectorRegistry.FLUX_GOGGLES_ITEM)) return;

        // 動的に親（HumanoidModel）の頭の位置を取得
        ModelPart parentHead = getParentModel().head;
        ModelPart myHead = helmetModel.head;

        // 位置・回転・可視性を同期
        myHead.x = parentHead.x;
        myHead.y = parentHead.y;
        myHead.z = parentHead.z;
        myHead.xRot = parentHead.xRot;
        myHead.yRot = parentHead.yRot;
        myHead.zRot = parentHead.zRot;
        myHead.visible = parentHead.visible;

        collector.submitModel(this.helmetModel, state, pose, TEXTURE, packedLight, OverlayTexture.NO_OVERLAY, -1, null);
    }
}
