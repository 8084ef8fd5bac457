/*
 * Checks that with no mods loaded, neither the graveht alien index nor the omnitrix flag makes the
 * player count as transformed, so ten ticks leave the human values 20 and 10.
 */
package com.pelvonix.heroevolution;

import static com.pelvonix.heroevolution.TestGame.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import com.gravestone.graveht.util.HTPProperties;
import host.ServerStart;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NoTransformModTest {
    @BeforeAll
    static void boot(@TempDir Path gameDir) throws Exception {
        TestGame.boot(gameDir);
    }

    @Test
    void withNeitherModLoadedAPlayerStaysHuman() {
        Player player = TestGame.human(Difficulty.NORMAL, 10, 0);
        // Both transformation signals are set at once, yet neither takes effect here.
        HTPProperties.CURRENT_ALIEN.set(player, 1);
        TestGame.omnitrix(player).setTransformed(true);
        ServerStart.tick(player, 10);
        assertEquals(20, player.m_21233_());
        assertEquals(10, value(player, Attributes.f_22284_));
    }
}
