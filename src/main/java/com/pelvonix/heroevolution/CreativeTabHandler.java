/*
 * On the mod event bus, adds the two scaling module items to the alienevo:alien_evolution creative
 * tab while its contents are being built.
 */
package com.pelvonix.heroevolution;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "heroevolution", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CreativeTabHandler {

    private CreativeTabHandler() {}

    @SubscribeEvent
    public static void onBuildCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only that tab's registry key matches, so every other tab is left unchanged.
        if (event.getTabKey().m_135782_().equals(new ResourceLocation("alienevo", "alien_evolution"))) {
            // A null holder skips that item, and the other item can still be added.
            if (HEItems.SCALING_MODULE != null) {
                event.m_246342_(new ItemStack(HEItems.SCALING_MODULE.get()));
            }
            if (HEItems.EVOLVED_SCALING_MODULE != null) {
                event.m_246342_(new ItemStack(HEItems.EVOLVED_SCALING_MODULE.get()));
            }
        }
    }
}
