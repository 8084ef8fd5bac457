/*
 * Checks that a module removed from a creative player's omnitrix comes back as its matching
 * heroevolution item, into the inventory or, when that is full, dropped at the player. It also
 * checks that survival players and logged-out players get nothing.
 */
package com.pelvonix.heroevolution;

import static com.pelvonix.heroevolution.TestGame.omnitrix;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import host.ServerStart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CreativeRefundTest {
    @BeforeAll
    static void boot(@TempDir Path gameDir) throws Exception {
        TestGame.boot(gameDir, "alienevo");
    }

    private static Player holding(boolean creative, ResourceLocation module) {
        Player player = new Player(new Level(false, Difficulty.NORMAL));
        player.creative = creative;
        omnitrix(player).installModule(module);
        // Ticks once with the module installed, so each test's removal happens between two ticks.
        ServerStart.tick(player);
        return player;
    }

    private static List<Item> items(List<ItemStack> stacks) {
        return stacks.stream().map(ItemStack::m_41720_).toList();
    }

    private static Item item(String name) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("heroevolution", name));
    }

    @Test
    void removedModuleComesBackOnceAsItsItem() {
        Player scaling = holding(true, TestGame.SCALING);
        omnitrix(scaling).removeModule(TestGame.SCALING);
        // Three ticks after one removal still give exactly one scaling_module, not one per tick.
        ServerStart.tick(scaling, 3);
        assertEquals(List.of(item("scaling_module")), items(scaling.m_150109_().stacks));

        Player evolved = holding(true, TestGame.EVOLVED);
        omnitrix(evolved).removeModule(TestGame.EVOLVED);
        ServerStart.tick(evolved);
        // The evolved module maps to its own item, evolved_scaling_module.
        assertEquals(List.of(item("evolved_scaling_module")), items(evolved.m_150109_().stacks));
    }

    @Test
    void fullInventoryDropsTheModuleAtThePlayer() {
        Player player = holding(true, TestGame.SCALING);
        // Each filler stack holds a new Item, so no two stacks share an item and every one of the
        // Inventory.SIZE slots is taken.
        for (int i = 0; i < Inventory.SIZE; i++) player.m_150109_().m_36054_(new ItemStack(new Item(new Item.Properties())));
        omnitrix(player).removeModule(TestGame.SCALING);
        ServerStart.tick(player);
        // The refund lands in the level's droppedStacks instead of the inventory.
        assertEquals(List.of(item("scaling_module")), items(player.m_9236_().droppedStacks));
    }

    @Test
    void survivalAndLoggedOutPlayersGetNothing() {
        // A survival player gets nothing back for the same removal.
        Player survival = holding(false, TestGame.SCALING);
        omnitrix(survival).removeModule(TestGame.SCALING);
        ServerStart.tick(survival);
        assertTrue(survival.m_150109_().stacks.isEmpty());

        Player loggedOut = holding(true, TestGame.SCALING);
        // Logged out before the removal, this creative player gets nothing either.
        ServerStart.logOut(loggedOut);
        omnitrix(loggedOut).removeModule(TestGame.SCALING);
        ServerStart.tick(loggedOut);
        assertTrue(loggedOut.m_150109_().stacks.isEmpty());
    }
}
