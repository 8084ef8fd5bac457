/*
 * Registers two module items through a deferred item register, but only when AECompat detects the
 * other mod. Each item is built when the registry fires, by reflectively constructing that mod's
 * module class with a module id, and a plain item is used if that fails. register must receive the
 * mod event bus during mod construction.
 */
package com.pelvonix.heroevolution;

import java.lang.reflect.Constructor;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class HEItems {

    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, HeroEvolution.MOD_ID);

    /**
     * Null when AECompat does not detect the mod, so every use must check for null first.
     */
    public static final RegistryObject<Item> SCALING_MODULE = AECompat.isDetected()
            ? ITEMS.register("scaling_module", () -> createModuleItem(AECompat.PROTOTYPE_MODULE_ID))
            : null;

    public static final RegistryObject<Item> EVOLVED_SCALING_MODULE = AECompat.isDetected()
            ? ITEMS.register("evolved_scaling_module", () -> createModuleItem(AECompat.EVOLVED_MODULE_ID))
            : null;

    private HEItems() {}

    // Builds the other mod's module item reflectively; falls back to a plain item if that class can't be used.
    private static Item createModuleItem(ResourceLocation moduleId) {
        try {
            Class<?> cls = Class.forName("net.habb.alienevo.items.OmnitrixModuleItem");
            Constructor<?> ctor = cls.getConstructor(ResourceLocation.class, Item.Properties.class);
            // Reflection avoids a compile-time link to the other mod; any failure, including a
            // missing class or constructor, lands in the catch.
            return (Item) ctor.newInstance(moduleId, new Item.Properties().m_41487_(1));
        } catch (Exception e) {
            return new Item(new Item.Properties().m_41487_(1));
        }
    }

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
