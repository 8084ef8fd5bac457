/*
 * Checks that AECompat and TransDetect answer from the omnitrix data TestGame.omnitrix returns,
 * with only alienevo loaded. The first test walks one player through three states and checks the
 * preset, the equipped module and the flags after each. The second toggles the transformed flag on
 * a fresh player.
 */
package com.pelvonix.heroevolution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.habb.alienevo.omnitrix.provider.OmnitrixPlayerData;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AECompatTest {
    @BeforeAll
    static void boot(@TempDir Path gameDir) throws Exception {
        TestGame.boot(gameDir, "alienevo");
    }

    @Test
    void answersFromThePlayersOmnitrixData() {
        Player player = new Player(new Level(false, Difficulty.NORMAL));
        OmnitrixPlayerData omnitrix = TestGame.omnitrix(player);
        // A new player starts at preset NONE, with no scaling module reported and the omnitrix not
        // equipped.
        assertEquals(AECompat.ScalingPreset.NONE, AECompat.scalingPreset(player));
        assertNull(AECompat.equippedScalingModule(player));
        assertFalse(AECompat.hasOmnitrixEquipped(player));

        omnitrix.installModule(TestGame.SCALING);
        omnitrix.setOmnitrixEquipped(true);
        assertEquals(AECompat.ScalingPreset.PROTOTYPE, AECompat.scalingPreset(player));
        assertEquals(TestGame.SCALING, AECompat.equippedScalingModule(player));
        assertTrue(AECompat.hasModule(player, TestGame.SCALING));
        assertFalse(AECompat.hasModule(player, TestGame.EVOLVED));
        assertTrue(AECompat.hasOmnitrixEquipped(player));

        // The scaling module stays installed, so with both present the evolved one is expected to
        // win, both as the preset and as the reported module.
        omnitrix.installModule(TestGame.EVOLVED);
        assertEquals(AECompat.ScalingPreset.EVOLVED, AECompat.scalingPreset(player));
        assertEquals(TestGame.EVOLVED, AECompat.equippedScalingModule(player));
    }

    @Test
    void alienEvoTransformationIsReadFromTheFirstCall() {
        Player player = new Player(new Level(false, Difficulty.NORMAL));
        // Nothing reads the player before this, so isTransformed must see the flag on its first
        // call; setting it back shows the answer follows later changes too.
        TestGame.omnitrix(player).setTransformed(true);
        assertTrue(TransDetect.isTransformed(player));
        TestGame.omnitrix(player).setTransformed(false);
        assertFalse(TransDetect.isTransformed(player));
    }
}
