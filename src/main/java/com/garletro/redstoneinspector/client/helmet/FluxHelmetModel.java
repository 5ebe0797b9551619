package com.garletro.redstoneinspector.client.helmet;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;

/**
 * Exposes only the "head" child; the empty setupAnim leaves all posing to FluxHelmetLayer.
 */
public class FluxHelmetModel extends EntityModel<HumanoidRenderState> {
    public final ModelPart head;
    public FluxHelmetModel(ModelPart root) {
        super(root, RenderTypes::armorCutoutNoCull);
        // The baked root must contain a child named "head".
        this.head = root.getChild("head");
    }
    @Override public void setupAnim(HumanoidRenderState state) {}
}
