/*
 * Checks the per-tick sync that sets a transformed player's stats from values recorded while
 * human, times the configured multipliers, and puts them back on return. Players are driven by
 * ServerStart.tick, and several assertions depend on tick counts, because the human values and the
 * health ratio are picked up only after some ticks. irons_spellbooks and confluence are loaded so
 * that their attributes exist.
 */
package com.pelvonix.heroevolution;

import static com.pelvonix.heroevolution.TestGame.omnitrix;
import static com.pelvonix.heroevolution.TestGame.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;

import host.ServerStart;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AttributeSyncTest {
    @BeforeAll
    static void boot(@TempDir Path gameDir) throws Exception {
        TestGame.boot(gameDir, "alienevo", "irons_spellbooks", "confluence");
    }

    @Test
    void mirrorsHumanStatsWhileTransformedAndRestoresHealthFractions() throws IOException {
        TestGame.configure("{}");
        Player player = TestGame.human(Difficulty.NORMAL, 10, 4);
        // The ten ticks after this let the human value 15 be recorded before the player
        // transforms.
        player.m_21153_(15);
        ServerStart.tick(player, 10);
        omnitrix(player).installModule(TestGame.EVOLVED);
        omnitrix(player).setTransformed(true);
        ServerStart.tick(player);
        // Right after transforming, m_21233_ has doubled from 20 to 40, armor from 10 to 20 and
        // toughness from 4 to 8.
        assertEquals(40, player.m_21233_());
        assertEquals(20, value(player, Attributes.f_22284_));
        assertEquals(8, value(player, Attributes.f_22285_));
        ServerStart.tick(player, 4);
        // Four ticks later m_21223_ still reads 15; on the fifth it becomes 15 / 20 of 40, which
        // is 30.
        assertEquals(15, player.m_21223_());
        ServerStart.tick(player);
        assertEquals(30, player.m_21223_());

        // 36 of 40 is a ratio of 0.9, which the next ten ticks record before the player turns
        // back.
        player.m_21153_(36);
        ServerStart.tick(player, 10);
        omnitrix(player).setTransformed(false);
        ServerStart.tick(player);
        assertEquals(20, player.m_21233_());
        // On the first human tick m_21223_ reads 20, not 36; five ticks later the ratio 0.9 gives
        // 18 of 20, compared with a tolerance for float rounding.
        assertEquals(20, player.m_21223_());
        assertEquals(10, value(player, Attributes.f_22284_));
        assertEquals(4, value(player, Attributes.f_22285_));
        ServerStart.tick(player, 5);
        assertEquals(18, player.m_21223_(), 1e-4);
    }

    @Test
    void clientSideAndStartTicksChangeNothing() throws IOException {
        TestGame.configure("{}");
        // A client-side player is left alone: fifty ticks while transformed write nothing into
        // persistent data.
        Player client = new Player(new Level(true, Difficulty.NORMAL));
        omnitrix(client).setTransformed(true);
        ServerStart.tick(client, 50);
        assertTrue(client.getPersistentData().isEmpty());

        Player server = new Player(new Level(false, Difficulty.NORMAL));
        // START-phase events posted straight to the bus, without ServerStart.tick, record nothing
        // for a server player either.
        for (int i = 0; i < 50; i++) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, server));
        }
        assertTrue(server.getPersistentData().isEmpty());
    }

    @Test
    void spellAttributesReachTheirHumanValueTimesTheirMultiplier() throws IOException {
        TestGame.configure("{\"maxManaMultiplier\": 2.0, \"manaRegenMultiplier\": 3.0,"
                + " \"isAttributeMultipliers\": {\"spell_power\": 1.5}}");
        Player player = TestGame.transformed(Difficulty.NORMAL, 10, 4, TestGame.EVOLVED);
        // Human values are 100, 1 and 1, so multipliers 2.0, 3.0 and 1.5 give 200, 3 and 1.5;
        // fire_spell_power has no multiplier and stays at 1.
        assertEquals(200, value(player, "irons_spellbooks", "max_mana"));
        assertEquals(3, value(player, "irons_spellbooks", "mana_regen"));
        assertEquals(1.5, value(player, "irons_spellbooks", "spell_power"));
        assertEquals(1, value(player, "irons_spellbooks", "fire_spell_power"));

        // The bonus is a delta over the current value, so a change beneath it keeps the target.
        TestGame.instance(player, "irons_spellbooks", "max_mana").m_22100_(150);
        ServerStart.tick(player);
        assertEquals(200, value(player, "irons_spellbooks", "max_mana"));

        // Lowering the base to 100 and turning back leaves all three attributes at their plain
        // human values.
        TestGame.instance(player, "irons_spellbooks", "max_mana").m_22100_(100);
        omnitrix(player).setTransformed(false);
        ServerStart.tick(player);
        assertEquals(100, value(player, "irons_spellbooks", "max_mana"));
        assertEquals(1, value(player, "irons_spellbooks", "mana_regen"));
        assertEquals(1, value(player, "irons_spellbooks", "spell_power"));
    }

    @Test
    void confluenceAttributesReachTheirHumanValueTimesTheirMultiplier() throws IOException {
        TestGame.configure("{\"confluenceAttributeMultipliers\": {\"generic.critical_chance\": 2.0}}");
        Player player = TestGame.transformed(Difficulty.NORMAL, 10, 4, TestGame.EVOLVED);
        // Only the configured critical chance doubles; player.aggro is not listed and stays at 1.
        assertEquals(2, value(player, "confluence_magic_lib", "generic.critical_chance"));
        assertEquals(1, value(player, "confluence_magic_lib", "player.aggro"));

        omnitrix(player).setTransformed(false);
        ServerStart.tick(player);
        assertEquals(1, value(player, "confluence_magic_lib", "generic.critical_chance"));
    }

    @Test
    void attributeSyncSwitchedOffLeavesThoseAttributesAlone() throws IOException {
        TestGame.configure("{\"syncISAttributes\": false, \"syncConfluenceAttributes\": false,"
                + " \"maxManaMultiplier\": 2.0, \"isAttributeMultipliers\": {\"spell_power\": 2.0},"
                + " \"confluenceAttributeMultipliers\": {\"generic.critical_chance\": 2.0}}");
        Player player = TestGame.transformed(Difficulty.NORMAL, 10, 4, TestGame.EVOLVED);
        // With both sync switches off the listed multipliers are not applied, yet max mana still
        // reaches 200, so maxManaMultiplier is not governed by syncISAttributes.
        assertEquals(1, value(player, "irons_spellbooks", "spell_power"));
        assertEquals(1, value(player, "confluence_magic_lib", "generic.critical_chance"));
        assertEquals(200, value(player, "irons_spellbooks", "max_mana"));
    }

    @Test
    void healthIsSampledForEachOfTwoPlayersTickedInTurn() throws IOException {
        TestGame.configure("{}");
        Player first = new Player(new Level(false, Difficulty.NORMAL));
        Player second = new Player(new Level(false, Difficulty.NORMAL));
        first.m_21153_(10);
        second.m_21153_(15);
        omnitrix(first).installModule(TestGame.EVOLVED);
        omnitrix(second).installModule(TestGame.EVOLVED);
        // Both players are ticked alternately in one loop and transformed together, so each ratio
        // must be kept per player: 10 / 20 gives 20 of 40 and 15 / 20 gives 30 of 40.
        for (int tick = 0; tick < 2 * HEConfig.humanSnapshotInterval(); tick++) {
            ServerStart.tick(first);
            ServerStart.tick(second);
            if (tick == HEConfig.humanSnapshotInterval()) {
                omnitrix(first).setTransformed(true);
                omnitrix(second).setTransformed(true);
            }
        }
        assertEquals(20, first.m_21223_());
        assertEquals(30, second.m_21223_());
    }
}
