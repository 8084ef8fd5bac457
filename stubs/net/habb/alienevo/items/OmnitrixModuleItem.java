// Stand-in for AlienEvo's (alienevo) module item: an item that installs the module it carries.
package net.habb.alienevo.items;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class OmnitrixModuleItem extends Item {
    private final ResourceLocation moduleId;

    public OmnitrixModuleItem(ResourceLocation moduleId, Item.Properties properties) {
        super(properties);
        this.moduleId = moduleId;
    }

    public ResourceLocation getModuleId() {
        return moduleId;
    }
}
