/*
 * Checks that world difficulty picks the armor cap tier for a player transformed with the evolved
 * module, and that caps switched off or set negative leave the doubled values.
 */
package com.pelvonix.heroevolution;

import static com.pelvonix.heroevolution.TestGame.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArmorCapsTest {
    @BeforeAll
    static void boot(@TempDir Path gameDir) throws Exception {
        TestGame.boot(gameDir, "alienevo");
    }

    /**
     * Compares exact doubles with no tolerance; ScalingHealthTest imports this too.
     */
    static void assertArmor(double armor, double toughness, Player player) {
        assertEquals(armor, value(player, Attributes.f_22284_));
        assertEquals(toughness, value(player, Attributes.f_22285_));
    }

    @Test
    void worldDifficultyNamesTheCapTier() throws IOException {
        TestGame.configure("{}");
        // From armor 20 and toughness 5, HARD holds armor at 20 + 15 and leaves toughness at 5,
        // while EASY lets both double to 40 and 10.
        assertArmor(20 + 15, 5, TestGame.transformed(Difficulty.HARD, 20, 5, TestGame.EVOLVED));
        assertArmor(40, 10, TestGame.transformed(Difficulty.EASY, 20, 5, TestGame.EVOLVED));
    }

    @Test
    void capsSwitchedOffOrNegativeLeaveTheBonusUncapped() throws IOException {
        TestGame.configure("{\"enableArmorCaps\": false}");
        assertArmor(40, 10, TestGame.transformed(Difficulty.HARD, 20, 5, TestGame.EVOLVED));
        // With the iron armor cap set to -1, HARD gives the uncapped 40 and 10 again.
        TestGame.configure("{\"armorCaps\": {\"iron\": {\"armor\": -1, \"toughness\": 0}}}");
        assertArmor(40, 10, TestGame.transformed(Difficulty.HARD, 20, 5, TestGame.EVOLVED));
    }
}
