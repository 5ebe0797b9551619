// Stand-in for the game's submit collector (not part of the mod): records each model submitted.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public class SubmitNodeCollector {
    /** What was submitted: the model, its texture and render type, and the colour. */
    public record Submitted(EntityModel<?> model, Identifier texture, RenderType renderType, int color) {}

    public final List<Submitted> submitted = new ArrayList<>();

    public <S> void submitModel(EntityModel<? super S> model, S state, PoseStack pose, Identifier texture,
                                int packedLight, int packedOverlay, int color, Object crumblingOverlay) {
        // Pose, light, overlay and crumbling overlay are ignored; the model is only recorded,
        // never drawn.
        model.setupAnim(state);
        submitted.add(new Submitted(model, texture, model.renderType(texture), color));
    }
}
