// Stand-in for Minecraft's Level: its side, its difficulty and the item stacks dropped into it.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Difficulty;
import net.minecraft.world.item.ItemStack;

public class Level {
    /** isClientSide */
    public final boolean f_46443_;
    private final Difficulty difficulty;
    public final List<ItemStack> droppedStacks = new ArrayList<>();

    public Level(boolean clientSide, Difficulty difficulty) {
        this.f_46443_ = clientSide;
        this.difficulty = difficulty;
    }

    /** getDifficulty */
    public Difficulty m_46791_() {
        return difficulty;
    }
}
