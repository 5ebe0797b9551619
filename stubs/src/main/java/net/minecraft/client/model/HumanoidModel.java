// Stand-in for the game's humanoid model (not part of the mod): only what the mod calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;

public class HumanoidModel<S extends HumanoidRenderState> extends EntityModel<S> {
    public final ModelPart head;

    public HumanoidModel(ModelPart root) {
        super(root, texture -> new RenderType("entity_cutout:" + texture));
        this.head = root.getChild("head");
    }

    /**
     * Empty here; the game's humanoid model poses the head, body and limbs from the state.
     */
    @Override
    public void setupAnim(S state) {}
}
