/*
 * Defines the overlay geometry as a single cube part named "head" and wraps the baked root so the
 * layer can reach that part. createLayer supplies the mesh to be baked under LAYER. The
 * constructor then looks up a child called "head", so the name used in both places must match.
 */
package com.garletro.redstoneinspector.client.helmet;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

public class FluxHelmetModel extends EntityModel<HumanoidRenderState> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(Identifier.fromNamespaceAndPath("redstone_inspector", "flux_helmet_extras"), "main");
    public final ModelPart head;

    /** One head-sized box, grown to sit over the head, on a 64x32 texture. */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4.0f, -8.0f, -4.0f, 8.0f, 8.0f, 8.0f, new CubeDeformation(1.1f)),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 32);
    }

    public FluxHelmetModel(ModelPart root) {
        super(root, RenderTypes::armorCutoutNoCull);
        this.head = root.getChild("head");
    }
    /**
     * Left empty because FluxHelmetLayer positions the head part itself by copying the parent head
     * before each submit.
     */
    @Override public void setupAnim(HumanoidRenderState state) {}
}
