/*
 * Checks that with scalinghealth loaded, the player's difficulty level picks the armor cap tier
 * instead of the EASY world difficulty, and that this path leaves max health alone. Turning the
 * override off brings back world difficulty and health sync.
 */
package com.pelvonix.heroevolution;

import static com.pelvonix.heroevolution.ArmorCapsTest.assertArmor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Path;

import host.ServerStart;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.player.Player;
import net.silentchaos512.scalinghealth.utils.config.SHDifficulty;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScalingHealthTest {
    @BeforeAll
    static void boot(@TempDir Path gameDir) throws Exception {
        TestGame.boot(gameDir, "alienevo", "scalinghealth");
    }

    private static Player transformedAtLevel(float level) {
        // Transformed on EASY for one tick before the level is set, then ticked again so the level
        // applies.
        Player player = TestGame.transformed(Difficulty.EASY, 20, 5, TestGame.EVOLVED);
        SHDifficulty.setDifficulty(player, level);
        ServerStart.tick(player);
        return player;
    }

    @Test
    void levelPicksTheFirstTierThatHoldsItAndHealthIsLeftAlone() throws IOException {
        TestGame.configure("{}");
        Player iron = transformedAtLevel(40);
        // Level 40 caps armor at 20 + 15 with toughness 5, while level 500 gives the uncapped 40
        // and 10.
        assertArmor(20 + 15, 5, iron);
        assertEquals(20, iron.m_21233_());
        assertArmor(40, 10, transformedAtLevel(500));
    }

    @Test
    void overrideSwitchedOffUsesTheWorldDifficultyAndSyncsHealth() throws IOException {
        TestGame.configure("{\"scalingHealthOverride\": false}");
        Player player = transformedAtLevel(40);
        assertArmor(40, 10, player);
        assertEquals(40, player.m_21233_());
    }

    @Test
    void missingDifficultySourceFallsThroughToTheVanillaCaps() throws IOException {
        TestGame.configure("{}");
        // No level is set for this player, so EASY world difficulty decides, as in ArmorCapsTest.
        assertArmor(40, 10, TestGame.transformed(Difficulty.EASY, 20, 5, TestGame.EVOLVED));
    }
}
