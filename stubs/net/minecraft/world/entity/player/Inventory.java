// Stand-in for Minecraft's player Inventory: 36 slots of single stacks.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int SIZE = 36;
    public final List<ItemStack> stacks = new ArrayList<>();

    /** add: false when every slot is taken */
    public boolean m_36054_(ItemStack stack) {
        // Never merges stacks, unlike Minecraft.
        if (stacks.size() >= SIZE) return false;
        return stacks.add(stack);
    }
}
