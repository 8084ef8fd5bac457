/*
 * Checks that with alienevostatsfix loaded, a transformed player with the evolved module is left
 * alone: after ten ticks max health and armor keep their human values 20 and 10.
 */
package com.pelvonix.heroevolution;

import static com.pelvonix.heroevolution.TestGame.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import host.ServerStart;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StatsFixTest {
    @BeforeAll
    static void boot(@TempDir Path gameDir) throws Exception {
        TestGame.boot(gameDir, "alienevo", "alienevostatsfix");
    }

    @Test
    void withTheStatsFixLoadedTicksChangeNothing() {
        Player player = TestGame.human(Difficulty.NORMAL, 10, 0);
        TestGame.omnitrix(player).installModule(TestGame.EVOLVED);
        TestGame.omnitrix(player).setTransformed(true);
        ServerStart.tick(player, 10);
        assertEquals(20, player.m_21233_());
        assertEquals(10, value(player, Attributes.f_22284_));
        // Persistent data stays empty too, so not even human values get recorded.
        assertTrue(player.getPersistentData().isEmpty());
    }
}
