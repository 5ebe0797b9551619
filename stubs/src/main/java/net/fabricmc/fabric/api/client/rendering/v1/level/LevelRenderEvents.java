// Stand-in for Fabric API's level render events (not part of the mod); LevelRenderer fires them each frame.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

public final class LevelRenderEvents {
    public static final Event<CollectSubmits> COLLECT_SUBMITS =
            new Event<>(l -> ctx -> l.forEach(h -> h.collectSubmits(ctx)));
    public static final Event<AfterTranslucentFeatures> AFTER_TRANSLUCENT_FEATURES =
            new Event<>(l -> ctx -> l.forEach(h -> h.afterTranslucentFeatures(ctx)));

    private LevelRenderEvents() {}

    public interface CollectSubmits { void collectSubmits(LevelRenderContext context); }

    public interface AfterTranslucentFeatures { void afterTranslucentFeatures(LevelRenderContext context); }
}
