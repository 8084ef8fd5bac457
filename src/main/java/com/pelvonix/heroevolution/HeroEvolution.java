/*
 * Mod entry point: its constructor attaches the item register to the mod event bus and registers
 * SyncHandler's static event handlers on the Forge event bus.
 */
package com.pelvonix.heroevolution;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(HeroEvolution.MOD_ID)
public final class HeroEvolution {
    public static final String MOD_ID = "heroevolution";

    public HeroEvolution() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        HEItems.register(modBus);

        MinecraftForge.EVENT_BUS.register(SyncHandler.class);
    }
}
