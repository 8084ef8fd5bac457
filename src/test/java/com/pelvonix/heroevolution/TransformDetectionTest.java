/*
 * Checks both transformation signals with graveht and alienevo loaded: a CURRENT_ALIEN index of 1
 * or more counts, and so does the omnitrix flag when the index is 0. Armor rising from 10 to 20
 * under the evolved module shows the player counts as transformed.
 */
package com.pelvonix.heroevolution;

import static com.pelvonix.heroevolution.TestGame.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Path;

import com.gravestone.graveht.util.HTPProperties;
import host.ServerStart;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransformDetectionTest {
    @BeforeAll
    static void boot(@TempDir Path gameDir) throws Exception {
        TestGame.boot(gameDir, "graveht", "alienevo");
    }

    private static Player humanWithTheEvolvedModule() throws IOException {
        // Resets the config to defaults first; configure also restarts the server.
        TestGame.configure("{}");
        Player player = TestGame.human(Difficulty.NORMAL, 10, 0);
        TestGame.omnitrix(player).installModule(TestGame.EVOLVED);
        return player;
    }

    @Test
    void heroTimeAlienIndexOfOneOrMoreIsTransformed() throws IOException {
        Player player = humanWithTheEvolvedModule();
        HTPProperties.CURRENT_ALIEN.set(player, 1);
        ServerStart.tick(player);
        assertEquals(20, value(player, Attributes.f_22284_));
        // Back at index 0 with the omnitrix not transformed, armor returns to 10 on the next tick.
        HTPProperties.CURRENT_ALIEN.set(player, 0);
        ServerStart.tick(player);
        assertEquals(10, value(player, Attributes.f_22284_));
    }

    @Test
    void alienEvoTransformationCountsWhenHeroTimeSaysHuman() throws IOException {
        Player player = humanWithTheEvolvedModule();
        HTPProperties.CURRENT_ALIEN.set(player, 0);
        TestGame.omnitrix(player).setTransformed(true);
        ServerStart.tick(player);
        assertEquals(20, value(player, Attributes.f_22284_));
    }
}
