/*
 * Checks how heroevolution.json is loaded, completed and migrated when the server starts. The game
 * is booted once with no mods. Each test points FMLPaths at its own empty directory, writes any
 * starting files, calls ServerStart.startServer, and reads back both the file and the HEConfig
 * getters.
 */
package com.pelvonix.heroevolution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import host.ServerStart;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HEConfigTest {
    /**
     * A fresh directory for each test, so one test's config never reaches the next.
     */
    @TempDir
    Path gameDir;

    @BeforeAll
    static void boot(@TempDir Path dir) throws Exception {
        // Boots without starting the server; each test starts it once its own files are in place.
        ServerStart.boot(dir, List.of());
    }

    @BeforeEach
    void useFreshGameDir() throws IOException {
        FMLPaths.setGameDir(gameDir);
        // The config folder must exist before a test writes files into it.
        Files.createDirectories(gameDir.resolve("config"));
    }

    private Path file(String name) {
        return gameDir.resolve("config").resolve(name);
    }

    private JsonObject written() throws IOException {
        return JsonParser.parseString(Files.readString(file("heroevolution.json"))).getAsJsonObject();
    }

    @Test
    void firstLoadWritesTheDefaults() throws IOException {
        ServerStart.startServer();
        assertEquals(HEConfig.defaults(), written());
    }

    @Test
    void missingKeysAreAddedAndUserValuesKept() throws IOException {
        // Only healthMultiplier and the iron armor cap are given. The missing iron toughness (0)
        // and top-level keys such as scalingTiers must be filled in, while 2.5 and 9 stay.
        Files.writeString(file("heroevolution.json"), "{\"healthMultiplier\": 2.5, \"armorCaps\": {\"iron\": {\"armor\": 9}}}");
        ServerStart.startServer();
        JsonObject config = written();
        assertEquals(2.5, config.get("healthMultiplier").getAsDouble());
        JsonObject iron = config.getAsJsonObject("armorCaps").getAsJsonObject("iron");
        assertEquals(9, iron.get("armor").getAsDouble());
        assertEquals(0, iron.get("toughness").getAsDouble());
        assertTrue(config.has("scalingTiers"));
        assertEquals(2.5, HEConfig.healthMultiplier());
    }

    @Test
    void unparsableFileIsLeftUntouchedAndDefaultsApply() throws IOException {
        Files.writeString(file("heroevolution.json"), "{\"healthMultiplier\": 2.5}");
        ServerStart.startServer();
        // The file first loads with 2.5 and is then cut off mid-object. The second start must
        // leave it exactly as written and fall back to 1.0, not keep the 2.5 loaded before.
        String broken = "{\"healthMultiplier\": 3.0";
        Files.writeString(file("heroevolution.json"), broken);
        ServerStart.startServer();
        assertEquals(broken, Files.readString(file("heroevolution.json")));
        assertEquals(1.0, HEConfig.healthMultiplier());
    }

    @Test
    void valueOfTheWrongTypeFallsBackToItsDefault() throws IOException {
        // Both values are JSON strings, so the number and the boolean fall back to 1.0 and true.
        Files.writeString(file("heroevolution.json"), "{\"healthMultiplier\": \"2.5\", \"syncHealth\": \"false\"}");
        ServerStart.startServer();
        assertEquals(1.0, HEConfig.healthMultiplier());
        assertTrue(HEConfig.syncHealth());
    }

    @Test
    void legacyConfigIsMigratedUnderTheNewKeys() throws IOException {
        // Only the old HTS_Config.json exists; its keys must reappear in heroevolution.json as
        // healthMultiplier, armorMultiplier and healthInterval, and the getters return the
        // migrated values.
        Files.writeString(file("HTS_Config.json"),
                "{\"humanHealthMultiplier\": 3.0, \"humanArmorMultiplier\": 2.0, \"healthPctSampleInterval\": 20}");
        ServerStart.startServer();
        JsonObject config = written();
        assertEquals(3.0, config.get("healthMultiplier").getAsDouble());
        assertEquals(2.0, config.get("armorMultiplier").getAsDouble());
        assertEquals(20, config.get("healthInterval").getAsInt());
        assertEquals(3.0, HEConfig.healthMultiplier());
        assertEquals(20, HEConfig.healthInterval());
    }
}
