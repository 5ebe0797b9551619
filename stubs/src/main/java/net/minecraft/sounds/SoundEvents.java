// Stand-in for the game's sound list (not part of the mod): only the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public final class SoundEvents {
    public static final SoundEvent LEVER_CLICK = SoundEvent.of("block.lever.click");
    public static final SoundEvent ITEM_FRAME_ROTATE_ITEM = SoundEvent.of("entity.item_frame.rotate_item");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = SoundEvent.of("entity.experience_orb.pickup");
    /**
     * A direct holder here; the game's is registered.
     */
    public static final Holder<SoundEvent> NOTE_BLOCK_BIT = Holder.direct(SoundEvent.of("block.note_block.bit"));

    private SoundEvents() {}
}
