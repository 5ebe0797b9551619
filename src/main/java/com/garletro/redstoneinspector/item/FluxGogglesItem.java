/*
 * Plain item type that adds nothing to the base item it extends.
 */
package com.garletro.redstoneinspector.item;

import net.minecraft.world.item.Item;

public class FluxGogglesItem extends Item {
    public FluxGogglesItem(Properties props) {
        super(props);
    }
}
