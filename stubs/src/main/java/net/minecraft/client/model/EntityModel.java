// Stand-in for the game's entity model (not part of the mod): only what the mod calls.
package net.minecraft.client.model;

import java.util.function.Function;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public abstract class EntityModel<S> {
    private final Function<Identifier, RenderType> renderType;

    /**
     * The root is dropped here; the game's model keeps it as its root part.
     */
    protected EntityModel(ModelPart root, Function<Identifier, RenderType> renderType) {
        this.renderType = renderType;
    }

    public abstract void setupAnim(S state);

    public RenderType renderType(Identifier texture) {
        return renderType.apply(texture);
    }
}
