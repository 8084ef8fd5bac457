// Stand-in for Forge's creative tab contents event: collects the stacks a tab receives.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;

public final class BuildCreativeModeTabContentsEvent {
    private final ResourceKey<?> tabKey;
    private final List<ItemStack> entries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(ResourceKey<?> tabKey) {
        this.tabKey = tabKey;
    }

    public ResourceKey<?> getTabKey() {
        return tabKey;
    }

    /** accept */
    public void m_246342_(ItemStack stack) {
        entries.add(stack);
    }

    public List<ItemStack> getEntries() {
        return entries;
    }
}
