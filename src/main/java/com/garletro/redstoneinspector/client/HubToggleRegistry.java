package com.garletro.redstoneinspector.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * Registry of client toggles the hub can show state for and flip,
 * keyed by keybind mapping name.
 */
public final class HubToggleRegistry {

    private HubToggleRegistry() {}

    /** Everything the hub needs to show + flip a single toggle. */
    public record Spec(
            BooleanSupplier isOn,
            BooleanSupplier canClick,
            Runnable click
    ) {}

    /**
     * ConcurrentHashMap rejects null keys and values, so registering a null name or spec throws.
     */
    private static final Map<String, Spec> SPECS = new ConcurrentHashMap<>();

    public static void register(String mappingName, Spec spec) {
        // Registering the same name again replaces the earlier spec.
        SPECS.put(mappingName, spec);
    }

    /** Null if the mapping name has no registered spec. */
    public static Spec get(String mappingName) {
        return SPECS.get(mappingName);
    }
}
