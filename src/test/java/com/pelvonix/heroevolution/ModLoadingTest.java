/*
 * Checks what the mod registers on load: two module items carrying the scaling and evolved module
 * ids, and where they appear among creative tabs.
 */
package com.pelvonix.heroevolution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import host.ServerStart;
import net.habb.alienevo.items.OmnitrixModuleItem;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModLoadingTest {
    @BeforeAll
    static void boot(@TempDir Path gameDir) throws Exception {
        TestGame.boot(gameDir, "alienevo");
    }

    private static Item item(String name) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("heroevolution", name));
    }

    @Test
    void registersBothModuleItemsCarryingTheirModules() {
        // The cast throws if the registered item is not an OmnitrixModuleItem, so this also checks
        // the item type.
        assertEquals(TestGame.SCALING, ((OmnitrixModuleItem) item("scaling_module")).getModuleId());
        assertEquals(TestGame.EVOLVED, ((OmnitrixModuleItem) item("evolved_scaling_module")).getModuleId());
    }

    @Test
    void onlyAlienEvoTabReceivesTheModulesScalingFirst() {
        // The alienevo tab must hold exactly these two items, scaling before evolved.
        List<Item> alienTab = ServerStart.buildCreativeTab(new ResourceLocation("alienevo", "alien_evolution"))
                .stream().map(ItemStack::m_41720_).toList();
        assertEquals(List.of(item("scaling_module"), item("evolved_scaling_module")), alienTab);
        // The vanilla combat tab comes back empty, so neither item is added outside the alienevo
        // tab.
        assertTrue(ServerStart.buildCreativeTab(new ResourceLocation("minecraft", "combat")).isEmpty());
    }
}
