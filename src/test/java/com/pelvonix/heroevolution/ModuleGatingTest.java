/*
 * Checks which stats each installed module unlocks while transformed, under one config that
 * doubles max mana, spell power and critical chance. Human values are max health 20, armor 10,
 * toughness 4, max mana 100, spell power 1 and critical chance 1. irons_spellbooks and confluence
 * are loaded so that the last three exist.
 */
package com.pelvonix.heroevolution;

import static com.pelvonix.heroevolution.TestGame.omnitrix;
import static com.pelvonix.heroevolution.TestGame.value;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Path;

import host.ServerStart;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModuleGatingTest {
    /**
     * A config fragment without braces, so a test can put other keys in front of it.
     */
    private static final String MULTIPLIERS = "\"maxManaMultiplier\": 2.0,"
            + " \"isAttributeMultipliers\": {\"spell_power\": 2.0},"
            + " \"confluenceAttributeMultipliers\": {\"generic.critical_chance\": 2.0}";

    @BeforeAll
    static void boot(@TempDir Path gameDir) throws Exception {
        TestGame.boot(gameDir, "alienevo", "irons_spellbooks", "confluence");
    }

    /** max health, armor, toughness, max mana, spell power, critical chance */
    private static double[] stats(Player player) {
        // The order matches the javadoc above, which the expected arrays follow.
        return new double[] {player.m_21233_(), value(player, Attributes.f_22284_), value(player, Attributes.f_22285_),
                value(player, "irons_spellbooks", "max_mana"), value(player, "irons_spellbooks", "spell_power"),
                value(player, "confluence_magic_lib", "generic.critical_chance")};
    }

    @Test
    void eachModuleUnlocksItsOwnStats() throws IOException {
        TestGame.configure("{" + MULTIPLIERS + "}");
        // No module changes nothing; the scaling module doubles only armor and toughness; the
        // evolved module doubles every listed stat.
        assertArrayEquals(new double[] {20, 10, 4, 100, 1, 1}, stats(TestGame.transformed(Difficulty.NORMAL, 10, 4, null)));
        assertArrayEquals(new double[] {20, 20, 8, 100, 1, 1}, stats(TestGame.transformed(Difficulty.NORMAL, 10, 4, TestGame.SCALING)));
        assertArrayEquals(new double[] {40, 20, 8, 200, 2, 2}, stats(TestGame.transformed(Difficulty.NORMAL, 10, 4, TestGame.EVOLVED)));
    }

    @Test
    void noHumanSnapshotIsTakenWhileTransformedWithoutAModule() throws IOException {
        TestGame.configure("{" + MULTIPLIERS + "}");
        Player player = new Player(new Level(false, Difficulty.NORMAL));
        player.m_21051_(Attributes.f_22284_).m_22100_(10);
        omnitrix(player).setTransformed(true);
        // The player is transformed before any human values could be recorded, so adding the
        // evolved module afterwards leaves max health, armor and max mana unscaled.
        ServerStart.tick(player, HEConfig.humanSnapshotInterval() + 1);
        omnitrix(player).installModule(TestGame.EVOLVED);
        ServerStart.tick(player);
        assertEquals(20, player.m_21233_());
        assertEquals(10, value(player, Attributes.f_22284_));
        assertEquals(100, value(player, "irons_spellbooks", "max_mana"));
    }

    @Test
    void withoutTheModuleRequirementEveryoneGetsEverything() throws IOException {
        // With reqAEModule false, having no module gives the same full set as the evolved module.
        TestGame.configure("{\"reqAEModule\": false, " + MULTIPLIERS + "}");
        assertArrayEquals(new double[] {40, 20, 8, 200, 2, 2}, stats(TestGame.transformed(Difficulty.NORMAL, 10, 4, null)));
    }
}
