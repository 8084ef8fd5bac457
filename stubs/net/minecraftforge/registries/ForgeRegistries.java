// Stand-in for Forge's registries; attributes start with the vanilla ones the mod reads.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;

public final class ForgeRegistries {
    public static final ForgeRegistry<Item> ITEMS = new ForgeRegistry<>();
    public static final ForgeRegistry<Attribute> ATTRIBUTES = new ForgeRegistry<>();

    static {
        // Only these three vanilla attributes are preloaded, while Forge's registries hold every
        // vanilla entry.
        ATTRIBUTES.register(new ResourceLocation("minecraft", "generic.max_health"), Attributes.f_22276_);
        ATTRIBUTES.register(new ResourceLocation("minecraft", "generic.armor"), Attributes.f_22284_);
        ATTRIBUTES.register(new ResourceLocation("minecraft", "generic.armor_toughness"), Attributes.f_22285_);
    }

    private ForgeRegistries() {}
}
