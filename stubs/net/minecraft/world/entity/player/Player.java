// Stand-in for Minecraft's Player: game mode, inventory and dropping a stack into the level.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    public boolean creative;

    public Player(Level level) {
        super(level);
    }

    /** isCreative */
    public boolean m_7500_() {
        return creative;
    }

    /** getInventory */
    public Inventory m_150109_() {
        return inventory;
    }

    /** drop */
    public void m_36176_(ItemStack stack, boolean includeThrowerName) {
        // Records the stack; Minecraft spawns an item entity.
        m_9236_().droppedStacks.add(stack);
    }
}
