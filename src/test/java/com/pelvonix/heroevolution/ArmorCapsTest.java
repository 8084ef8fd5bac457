package com.pelvonix.heroevolution;

import static com.pelvonix.heroevolution.TestGame.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Path;

import host.ServerStart;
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

    /** A player with 20 armor and 5 toughness, transformed with the evolved module. */
    static Player transformedIn(Difficulty difficulty) {
        Player player = TestGame.human(difficulty, 20, 5);
        TestGame.omnitrix(player).installModule(TestGame.EVOLVED);
        TestGame.omnitrix(player).setTransformed(true);
        ServerStart.tick(player);
        return player;
    }

    static void assertArmor(double armor, double toughness, Player player) {
        assertEquals(armor, value(player, Attributes.f_22284_));
        assertEquals(toughness, value(player, Attributes.f_22285_));
    }

    @Test
    void worldDifficultyNamesTheCapTier() throws IOException {
        TestGame.configure("{}");
        assertArmor(20 + 15, 5, transformedIn(Difficulty.HARD));
        assertArmor(40, 10, transformedIn(Difficulty.EASY));
    }

    @Test
    void capsSwitchedOffOrNegativeLeaveTheBonusUncapped() throws IOException {
        TestGame.configure("{\"enableArmorCaps\": false}");
        assertArmor(40, 10, transformedIn(Difficulty.HARD));
        TestGame.configure("{\"armorCaps\": {\"iron\": {\"armor\": -1, \"toughness\": 0}}}");
        assertArmor(40, 10, transformedIn(Difficulty.HARD));
    }
}
