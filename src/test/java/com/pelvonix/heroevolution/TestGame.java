package com.pelvonix.heroevolution;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import host.ServerStart;
import net.habb.alienevo.omnitrix.provider.OmnitrixPlayerData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/** Starts the game as the host's start does, for one test class and its set of loaded mods. */
final class TestGame {
    static final ResourceLocation SCALING = new ResourceLocation("heroevolution", "scaling");
    static final ResourceLocation EVOLVED = new ResourceLocation("heroevolution", "evolved_scaling");
    private static Path gameDir;

    private TestGame() {}

    static void boot(Path dir, String... mods) throws Exception {
        // gameDir is kept in a static field so that configure writes into this class's directory.
        // boot runs once per class from @BeforeAll.
        gameDir = dir;
        ServerStart.boot(dir, List.of(mods));
        ServerStart.startServer();
    }

    /** Writes heroevolution.json and restarts the server so the mod reads it. */
    static void configure(String json) throws IOException {
        Path config = gameDir.resolve("config");
        Files.createDirectories(config);
        Files.writeString(config.resolve("heroevolution.json"), json);
        // The config is read when the server starts, so the new file takes effect only after this
        // restart.
        ServerStart.startServer();
    }

    /** A server-side player with the given armor and toughness, ticked until the human snapshots commit. */
    static Player human(Difficulty difficulty, double armor, double toughness) {
        Player player = new Player(new Level(false, difficulty));
        player.m_21051_(Attributes.f_22284_).m_22100_(armor);
        player.m_21051_(Attributes.f_22285_).m_22100_(toughness);
        // One tick beyond humanSnapshotInterval, so that a full interval has passed as a human.
        ServerStart.tick(player, HEConfig.humanSnapshotInterval() + 1);
        return player;
    }

    /** A human player as above, then transformed for one tick with the module installed (null: none). */
    static Player transformed(Difficulty difficulty, double armor, double toughness, ResourceLocation module) {
        Player player = human(difficulty, armor, toughness);
        // The module is installed before the flag is set, so both are seen on the same tick.
        if (module != null) omnitrix(player).installModule(module);
        omnitrix(player).setTransformed(true);
        ServerStart.tick(player);
        return player;
    }

    static OmnitrixPlayerData omnitrix(Player player) {
        return OmnitrixPlayerData.getOmnitrixData(player);
    }

    static double value(Player player, Attribute attribute) {
        return player.m_21051_(attribute).m_22135_();
    }

    static AttributeInstance instance(Player player, String namespace, String name) {
        return player.m_21051_(ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation(namespace, name)));
    }

    static double value(Player player, String namespace, String name) {
        return instance(player, namespace, name).m_22135_();
    }
}
