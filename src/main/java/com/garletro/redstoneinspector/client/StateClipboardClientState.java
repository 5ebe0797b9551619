package com.garletro.redstoneinspector.client;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;

/**
 * Static holder for the most recent copied block state.
 * Pasting outside xray view (when there's no {@link com.garletro.redstoneinspector.xray.XrayClientState#currentTarget})
 * uses the world crosshair's hit instead.
 */
public final class StateClipboardClientState {
    private StateClipboardClientState() {}

    /**
     * Each field is volatile on its own. set() writes all three one after another, not as a single
     * atomic step.
     */
    public static volatile Identifier blockId = null;
    public static volatile CompoundTag blockStateNbt = null;
    public static volatile CompoundTag nbt = null;

    public static void set(Identifier id, CompoundTag stateTag, CompoundTag beTag) {
        blockId = id;
        blockStateNbt = stateTag;
        nbt = beTag;
    }

    public static void clear() {
        blockId = null;
        blockStateNbt = null;
        nbt = null;
    }

    public static boolean hasData() {
        // Block id and state are required; the block-entity nbt may be null.
        return blockId != null && blockStateNbt != null;
    }
}
