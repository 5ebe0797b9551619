/*
 * Keeps the client's copy of server budget data in three static maps: templates by id, region id
 * to attached template id, and per-region item counts. apply and applyTally overwrite that state,
 * clear empties it, and the accessors hand out read-only views or Optionals.
 */
package com.garletro.redstoneinspector.client;

import com.garletro.redstoneinspector.store.BudgetTemplate;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.Identifier;

/**
 * Client-side mirror of the server's budget templates / attachments /
 * tally. Filled via {@link #apply} / {@link #applyTally}.
 * Read by {@link BudgetHudOverlay}.
 */
public final class BudgetClientStore {
    private BudgetClientStore() {}

    private static Map<UUID, BudgetTemplate> templates = new LinkedHashMap<>();
    private static Map<UUID, UUID> attachments = new LinkedHashMap<>();
    private static final Map<UUID, Map<Identifier, Integer>> tallies = new LinkedHashMap<>();

    /**
     * Replaces both maps wholesale, then drops every tally whose region is absent from the new
     * attachments, including one that applyTally stored for a region not yet attached.
     */
    public static void apply(List<BudgetTemplate> tpls, Map<UUID, UUID> atts) {
        Map<UUID, BudgetTemplate> nextTpls = new LinkedHashMap<>();
        // With duplicate ids the later template wins but keeps the earlier one's position in
        // iteration order.
        for (BudgetTemplate t : tpls) nextTpls.put(t.id(), t);
        templates = nextTpls;
        attachments = new LinkedHashMap<>(atts);
        // Wipe tallies for detached regions.
        tallies.keySet().retainAll(attachments.keySet());
    }

    public static void applyTally(UUID regionId, Map<Identifier, Integer> counts) {
        // Replaces the region's previous tally instead of merging into it; the copy keeps later
        // changes to the caller's map out of the store.
        tallies.put(regionId, new LinkedHashMap<>(counts));
    }

    public static void clear() {
        templates = new LinkedHashMap<>();
        attachments = new LinkedHashMap<>();
        tallies.clear();
    }

    /**
     * The view wraps the map present now; a later apply or clear swaps in a new map, so a view
     * taken earlier keeps showing the old data.
     */
    public static Map<UUID, BudgetTemplate> templates() {
        return Collections.unmodifiableMap(templates);
    }
    public static Map<UUID, UUID> attachments() {
        return Collections.unmodifiableMap(attachments);
    }

    public static Optional<BudgetTemplate> template(UUID id) {
        BudgetTemplate t = templates.get(id);
        return t == null ? Optional.empty() : Optional.of(t);
    }

    public static Optional<UUID> attachedTemplate(UUID regionId) {
        UUID id = attachments.get(regionId);
        return id == null ? Optional.empty() : Optional.of(id);
    }

    /**
     * An unknown region yields an empty immutable map rather than null.
     */
    public static Map<Identifier, Integer> tallyFor(UUID regionId) {
        Map<Identifier, Integer> t = tallies.get(regionId);
        return t == null ? Map.of() : Collections.unmodifiableMap(t);
    }
}
