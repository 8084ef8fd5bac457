/*
 * Holds the mod's settings in static fields read from a JSON file in the Forge config directory,
 * with getters for the rest of the mod. load() reads heroevolution.json, or, if it is absent,
 * migrates an older file or takes defaults(). It fills in missing keys with mergeMissing and
 * writes the file back when something was added. apply() then copies each value into the fields,
 * falling back key by key when a value is missing or has the wrong type. The static block seeds
 * the same defaults so getters answer before load runs; defaults are spelled out in the static
 * block, defaults() and apply(), so a change must be made in all three.
 */
package com.pelvonix.heroevolution;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import net.minecraftforge.fml.loading.FMLPaths;

public final class HEConfig {

    /**
     * Per-tier limits read from the armorCaps object; in apply a missing armor value becomes -1
     * and a missing toughness becomes 0.
     */
    public static final class ArmorCaps {
        public final double armor;
        public final double toughness;
        ArmorCaps(double armor, double toughness) {
            this.armor = armor;
            this.toughness = toughness;
        }
    }

    /**
     * One entry of scalingTiers, kept in file order; in apply a missing maxLevel becomes -1 and a
     * missing tier becomes "none".
     */
    public static final class ScalingTier {
        public final int maxLevel;
        public final String tier;
        ScalingTier(int maxLevel, String tier) {
            this.maxLevel = maxLevel;
            this.tier = tier;
        }
    }

    /**
     * Pretty printing keeps the written file readable for hand editing; HTML escaping is off so
     * characters such as < or = are written literally rather than as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /**
     * Set only at the end of load(); until then it is false while the getters return the seeded
     * defaults.
     */
    private static boolean loaded;

    private static boolean syncHealth = true;
    private static boolean syncArmor = true;
    private static boolean syncArmorToughness = true;
    private static boolean syncMana = true;
    private static boolean syncMaxMana = true;
    private static boolean syncManaRegen = true;
    private static boolean syncISAttributes = true;
    /**
     * Replaced as a whole in apply; a name with no entry reads as 1.0 through
     * isAttributeMultiplier.
     */
    private static Map<String, Double> isAttributeMultipliers = new LinkedHashMap<>();
    private static boolean syncConfluenceAttributes = true;
    private static Map<String, Double> confluenceAttributeMultipliers = new LinkedHashMap<>();

    private static double healthMultiplier = 1.0;
    private static double armorMultiplier = 1.0;
    private static double armorToughnessMultiplier = 1.0;
    private static double maxManaMultiplier = 1.0;
    private static double manaRegenMultiplier = 1.0;

    private static boolean scalingHealthOverride = true;
    private static boolean reqAEModule = true;

    /**
     * Held as whole numbers; apply rounds the file's value, so 4.6 becomes 5.
     */
    private static int restoreTimerTicks = 5;
    private static int humanSnapshotInterval = 40;
    private static int healthInterval = 10;

    private static boolean enableArmorCaps = true;
    /**
     * Tier name to caps; getArmorCaps returns null for any name not present here.
     */
    private static Map<String, ArmorCaps> armorCaps;
    /**
     * Difficulty name to tier name; the default values use the same names as the armorCaps keys.
     */
    private static Map<String, String> vanillaCaps;
    /**
     * Never empty after apply: a missing or empty list in the file is replaced by the five default
     * tiers.
     */
    private static List<ScalingTier> scalingTiers;

    static {
        // Seeds one 1.0 entry per known attribute so the getters work before load.
        for (String name : ISCompat.ATTRIBUTE_NAMES) isAttributeMultipliers.put(name, 1.0);
        for (String name : ConfluenceCompat.ATTRIBUTE_NAMES) confluenceAttributeMultipliers.put(name, 1.0);
        // Map.of has no defined iteration order, so the LinkedHashMap keeps Map.of's order, not
        // the order written here.
        armorCaps = new LinkedHashMap<>(Map.of(
                "chainmail", new ArmorCaps(12.0, 0.0),
                "iron", new ArmorCaps(15.0, 0.0),
                "diamond", new ArmorCaps(20.0, 8.0),
                "netherite", new ArmorCaps(20.0, 12.0),
                "none", new ArmorCaps(-1.0, -1.0)));
        vanillaCaps = new LinkedHashMap<>(Map.of(
                "hard", "iron",
                "normal", "diamond",
                "easy", "none",
                "peaceful", "none"));
        scalingTiers = List.of(
                new ScalingTier(25, "chainmail"),
                new ScalingTier(55, "iron"),
                new ScalingTier(100, "diamond"),
                new ScalingTier(150, "netherite"),
                new ScalingTier(-1, "none"));
    }

    private HEConfig() {}

    public static boolean isLoaded() { return loaded; }

    public static boolean syncHealth() { return syncHealth; }
    public static boolean syncArmor() { return syncArmor; }
    public static boolean syncArmorToughness() { return syncArmorToughness; }
    public static boolean syncMana() { return syncMana; }
    public static boolean syncMaxMana() { return syncMaxMana; }
    public static boolean syncManaRegen() { return syncManaRegen; }
    public static boolean syncISAttributes() { return syncISAttributes; }
    /**
     * Returns 1.0 for a name with no entry, so callers can ask for any attribute without checking
     * first.
     */
    public static double isAttributeMultiplier(String name) {
        Double v = isAttributeMultipliers.get(name);
        return v == null ? 1.0 : v;
    }
    public static boolean syncConfluenceAttributes() { return syncConfluenceAttributes; }
    /**
     * Same 1.0 fallback as isAttributeMultiplier, applied to the confluence multiplier map.
     */
    public static double confluenceAttributeMultiplier(String name) {
        Double v = confluenceAttributeMultipliers.get(name);
        return v == null ? 1.0 : v;
    }

    public static double healthMultiplier() { return healthMultiplier; }
    public static double armorMultiplier() { return armorMultiplier; }
    public static double armorToughnessMultiplier() { return armorToughnessMultiplier; }
    public static double maxManaMultiplier() { return maxManaMultiplier; }
    public static double manaRegenMultiplier() { return manaRegenMultiplier; }

    public static boolean scalingHealthOverride() { return scalingHealthOverride; }
    public static boolean reqAEModule() { return reqAEModule; }

    public static int restoreTimerTicks() { return restoreTimerTicks; }
    public static int humanSnapshotInterval() { return humanSnapshotInterval; }
    public static int healthInterval() { return healthInterval; }

    public static boolean enableArmorCaps() { return enableArmorCaps; }
    /**
     * Returns null for a tier not in armorCaps, including a tier named in vanillaCaps or
     * scalingTiers that the file does not define.
     */
    public static ArmorCaps getArmorCaps(String tier) { return armorCaps.get(tier); }
    public static String getVanillaCapTier(String difficultyName) { return vanillaCaps.get(difficultyName); }
    /**
     * Returns the stored list itself, in file order; apply replaces the list on each load rather
     * than changing it.
     */
    public static List<ScalingTier> getScalingTiers() { return scalingTiers; }

    /**
     * Builds a fresh tree on every call, so load can merge it or write it out without affecting
     * later calls; its keys are exactly what mergeMissing can add to an existing file.
     */
    public static JsonObject defaults() {
        JsonObject cfg = new JsonObject();
        cfg.addProperty("syncHealth", true);
        cfg.addProperty("syncArmor", true);
        cfg.addProperty("syncArmorToughness", true);
        cfg.addProperty("syncMana", true);
        cfg.addProperty("syncMaxMana", true);
        cfg.addProperty("syncManaRegen", true);
        cfg.addProperty("syncISAttributes", true);
        JsonObject isMults = new JsonObject();
        for (String name : ISCompat.ATTRIBUTE_NAMES) isMults.addProperty(name, 1.0);
        cfg.add("isAttributeMultipliers", isMults);

        cfg.addProperty("syncConfluenceAttributes", true);
        JsonObject confMults = new JsonObject();
        for (String name : ConfluenceCompat.ATTRIBUTE_NAMES) confMults.addProperty(name, 1.0);
        cfg.add("confluenceAttributeMultipliers", confMults);

        cfg.addProperty("healthMultiplier", 1.0);
        cfg.addProperty("armorMultiplier", 1.0);
        cfg.addProperty("armorToughnessMultiplier", 1.0);
        cfg.addProperty("maxManaMultiplier", 1.0);
        cfg.addProperty("manaRegenMultiplier", 1.0);
        cfg.addProperty("scalingHealthOverride", true);
        cfg.addProperty("reqAEModule", true);
        cfg.addProperty("restoreTimerTicks", 5);
        cfg.addProperty("humanSnapshotInterval", 40);
        cfg.addProperty("healthInterval", 10);
        cfg.addProperty("enableArmorCaps", true);
        JsonObject caps = new JsonObject();
        caps.add("chainmail", armorCapsJson(12.0, 0.0));
        caps.add("iron", armorCapsJson(15.0, 0.0));
        caps.add("diamond", armorCapsJson(20.0, 8.0));
        caps.add("netherite", armorCapsJson(20.0, 12.0));
        caps.add("none", armorCapsJson(-1.0, -1.0));
        cfg.add("armorCaps", caps);
        JsonObject vanilla = new JsonObject();
        vanilla.addProperty("hard", "iron");
        vanilla.addProperty("normal", "diamond");
        vanilla.addProperty("easy", "none");
        vanilla.addProperty("peaceful", "none");
        cfg.add("vanillaCaps", vanilla);
        cfg.add("scalingTiers", tiersJson());
        return cfg;
    }

    private static JsonObject armorCapsJson(double armor, double toughness) {
        JsonObject o = new JsonObject();
        o.addProperty("armor", armor);
        o.addProperty("toughness", toughness);
        return o;
    }

    /**
     * Order matters, because apply keeps the tiers in array order.
     */
    private static JsonArray tiersJson() {
        JsonArray arr = new JsonArray();
        arr.add(tierJson(25, "chainmail"));
        arr.add(tierJson(55, "iron"));
        arr.add(tierJson(100, "diamond"));
        arr.add(tierJson(150, "netherite"));
        arr.add(tierJson(-1, "none"));
        return arr;
    }

    private static JsonObject tierJson(int maxLevel, String tier) {
        JsonObject o = new JsonObject();
        o.addProperty("maxLevel", maxLevel);
        o.addProperty("tier", tier);
        return o;
    }

    /**
     * A readable object file is merged with the defaults and rewritten only if keys were added. A
     * file that parses to something other than an object is replaced by the defaults. A file that
     * cannot be read or parsed is left untouched, and the defaults apply in memory only. With no
     * file at all, a legacy file is migrated or the defaults are written. Synchronized so two
     * loads cannot interleave their writes and field updates.
     */
    public static synchronized boolean load() {
        Path path = FMLPaths.CONFIGDIR.get().resolve("heroevolution.json");
        JsonObject defaults = defaults();
        JsonObject config;
        boolean changed = false;

        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                // parseReader throws on malformed JSON, and the catch below turns that into
                // in-memory defaults.
                JsonElement parsed = JsonParser.parseReader(reader);
                if (parsed != null && parsed.isJsonObject()) {
                    config = parsed.getAsJsonObject();
                    // Adds defaults only for absent or null keys; values the user set, even of the
                    // wrong type, stay in the file and are handled key by key in apply.
                    changed = mergeMissing(defaults, config, 0);
                } else {
                    config = defaults;
                    changed = true;
                }
            } catch (Exception ignored) {
                // changed stays false here, so a broken file is not overwritten and can be
                // repaired by hand.
                config = defaults;
            }
        } else {
            JsonObject migrated = migrateLegacy();
            if (migrated != null) {
                // The migrated object holds only the keys found in the old file and is written as
                // is; apply fills the rest from defaults, and the next load's merge adds them to
                // the file.
                config = migrated;
                changed = true;
            } else {
                config = defaults;
                changed = true;
            }
        }

        // write swallows its own IO errors, so the settings still apply when the file cannot be
        // written.
        if (changed) write(path, config);
        apply(config);
        // Nothing sets loaded back to false, so a second load only refreshes the fields.
        loaded = true;
        return loaded;
    }

    // Builds a config from the first readable older config file, mapping renamed keys to their current names.
    private static JsonObject migrateLegacy() {
        // Checked in this order. A missing file, a non-object, a read error or a file with none of
        // the known keys moves on to the next name, and the first file yielding any key wins.
        for (String fileName : new String[]{"HTS_Config.json", "HTS.json", "HTScaling.json"}) {
            Path oldPath = FMLPaths.CONFIGDIR.get().resolve(fileName);
            if (!Files.exists(oldPath)) continue;
            try (Reader reader = Files.newBufferedReader(oldPath, StandardCharsets.UTF_8)) {
                JsonElement parsed = JsonParser.parseReader(reader);
                if (parsed == null || !parsed.isJsonObject()) continue;
                JsonObject old = parsed.getAsJsonObject();
                JsonObject cfg = new JsonObject();
                for (String key : new String[]{"syncHealth", "syncArmor", "syncArmorToughness",
                        "syncMana", "syncMaxMana", "syncManaRegen",
                        "scalingHealthOverride", "restoreTimerTicks", "humanSnapshotInterval",
                        "healthInterval", "enableArmorCaps", "armorCaps", "vanillaCaps",
                        "scalingTiers"}) {
                    copyIfPresent(old, cfg, key);
                }
                for (String key : new String[]{"healthMultiplier", "armorMultiplier",
                        "armorToughnessMultiplier", "maxManaMultiplier", "manaRegenMultiplier"}) {
                    copyIfPresent(old, cfg, key);
                }
                // Aliases run after the direct copies, and copyAlias skips a key that is already
                // set, so a current name beats its old one: with humanHealthMultiplier 2 and
                // healthMultiplier 3 the result is 3.
                copyAlias(old, cfg, "humanHealthMultiplier", "healthMultiplier");
                copyAlias(old, cfg, "humanArmorMultiplier", "armorMultiplier");
                copyAlias(old, cfg, "humanArmorToughnessMultiplier", "armorToughnessMultiplier");
                copyAlias(old, cfg, "healthPctSampleInterval", "healthInterval");
                // Keys not listed above, such as the attribute multiplier maps and reqAEModule,
                // are never migrated and take their defaults.
                if (cfg.size() > 0) return cfg;
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    private static void copyIfPresent(JsonObject from, JsonObject to, String key) {
        JsonElement e = from.get(key);
        // A JSON null counts as absent; deepCopy keeps the new tree from sharing nodes with the
        // parsed old one.
        if (e != null && !e.isJsonNull()) to.add(key, e.deepCopy());
    }

    private static void copyAlias(JsonObject from, JsonObject to, String oldKey, String newKey) {
        if (to.has(newKey)) return;
        JsonElement e = from.get(oldKey);
        if (e != null && !e.isJsonNull()) to.add(newKey, e.deepCopy());
    }

    private static void write(Path path, JsonObject config) {
        try {
            // Creates the config directory if it is missing, before the writer opens the file.
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException ignored) {
        }
    }

    // Adds keys missing from the target, descending into nested objects up to two levels deep.
    private static boolean mergeMissing(JsonObject from, JsonObject to, int depth) {
        boolean changed = false;
        for (Map.Entry<String, JsonElement> entry : from.entrySet()) {
            String key = entry.getKey();
            JsonElement source = entry.getValue();
            JsonElement target = to.get(key);
            // A JSON null is treated like a missing key and replaced by the default.
            if (target == null || target.isJsonNull()) {
                to.add(key, source.deepCopy());
                changed = true;
                continue;
            }
            // Only objects are merged, so arrays such as scalingTiers and values of a mismatched
            // type stay as the user wrote them. Starting at depth 0, this reaches armorCaps at
            // depth 1 and each tier inside it at depth 2, so an iron entry lacking toughness gets
            // 0.0 added.
            if (depth < 2 && source.isJsonObject() && target.isJsonObject()) {
                // The |= reports a change found in any nested object back up to load.
                changed |= mergeMissing(source.getAsJsonObject(), target.getAsJsonObject(), depth + 1);
            }
        }
        return changed;
    }

    /**
     * Replaces every field from the tree, reading each key with its own fallback, so a missing or
     * mistyped value does not affect the others.
     */
    private static void apply(JsonObject cfg) {
        syncHealth = bool(cfg, "syncHealth", true);
        syncArmor = bool(cfg, "syncArmor", true);
        syncArmorToughness = bool(cfg, "syncArmorToughness", true);
        syncMana = bool(cfg, "syncMana", true);
        syncMaxMana = bool(cfg, "syncMaxMana", true);
        syncManaRegen = bool(cfg, "syncManaRegen", true);
        syncISAttributes = bool(cfg, "syncISAttributes", true);

        // A fresh map on each load, so names dropped from the file do not linger from an earlier
        // load.
        isAttributeMultipliers = new LinkedHashMap<>();
        JsonElement isMultsEl = cfg.get("isAttributeMultipliers");
        if (isMultsEl != null && isMultsEl.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : isMultsEl.getAsJsonObject().entrySet()) {
                // Non-numeric entries read as 1.0; for example, "spell_power": "high" gives 1.0.
                isAttributeMultipliers.put(e.getKey(), numEl(e.getValue(), 1.0));
            }
        } else {
            // Reached when the key is absent or not an object, as happens after a migration.
            for (String name : ISCompat.ATTRIBUTE_NAMES) isAttributeMultipliers.put(name, 1.0);
        }

        syncConfluenceAttributes = bool(cfg, "syncConfluenceAttributes", true);
        confluenceAttributeMultipliers = new LinkedHashMap<>();
        JsonElement confMultsEl = cfg.get("confluenceAttributeMultipliers");
        if (confMultsEl != null && confMultsEl.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : confMultsEl.getAsJsonObject().entrySet()) {
                confluenceAttributeMultipliers.put(e.getKey(), numEl(e.getValue(), 1.0));
            }
        } else {
            for (String name : ConfluenceCompat.ATTRIBUTE_NAMES) confluenceAttributeMultipliers.put(name, 1.0);
        }

        healthMultiplier = num(cfg, "healthMultiplier", 1.0);
        armorMultiplier = num(cfg, "armorMultiplier", 1.0);
        armorToughnessMultiplier = num(cfg, "armorToughnessMultiplier", 1.0);
        maxManaMultiplier = num(cfg, "maxManaMultiplier", 1.0);
        manaRegenMultiplier = num(cfg, "manaRegenMultiplier", 1.0);

        scalingHealthOverride = bool(cfg, "scalingHealthOverride", true);
        reqAEModule = bool(cfg, "reqAEModule", true);

        // Rounded rather than truncated; a quoted "5" is a string, not a number, so it gives the
        // default.
        restoreTimerTicks = (int) Math.round(num(cfg, "restoreTimerTicks", 5));
        humanSnapshotInterval = (int) Math.round(num(cfg, "humanSnapshotInterval", 40));
        healthInterval = (int) Math.round(num(cfg, "healthInterval", 10));

        enableArmorCaps = bool(cfg, "enableArmorCaps", true);

        armorCaps = new LinkedHashMap<>();
        JsonElement capsEl = cfg.get("armorCaps");
        if (capsEl != null && capsEl.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : capsEl.getAsJsonObject().entrySet()) {
                // A tier whose value is not an object still gets an entry, built from the
                // fallbacks armor -1 and toughness 0.
                JsonObject o = e.getValue().isJsonObject() ? e.getValue().getAsJsonObject() : new JsonObject();
                armorCaps.put(e.getKey(), new ArmorCaps(num(o, "armor", -1), num(o, "toughness", 0)));
            }
        } else {
            armorCaps = new LinkedHashMap<>(Map.of(
                    "chainmail", new ArmorCaps(12.0, 0.0),
                    "iron", new ArmorCaps(15.0, 0.0),
                    "diamond", new ArmorCaps(20.0, 8.0),
                    "netherite", new ArmorCaps(20.0, 12.0),
                    "none", new ArmorCaps(-1.0, -1.0)));
        }

        // Only keyed lookups read this map, so its iteration order does not matter.
        vanillaCaps = new HashMap<>();
        JsonElement vanillaEl = cfg.get("vanillaCaps");
        if (vanillaEl != null && vanillaEl.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : vanillaEl.getAsJsonObject().entrySet()) {
                // Non-primitive values become "none"; numbers and booleans are primitives and
                // become their text, so 3 gives "3".
                vanillaCaps.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : "none");
            }
        } else {
            vanillaCaps = new LinkedHashMap<>(Map.of(
                    "hard", "iron",
                    "normal", "diamond",
                    "easy", "none",
                    "peaceful", "none"));
        }

        scalingTiers = List.of();
        JsonElement tiersEl = cfg.get("scalingTiers");
        if (tiersEl != null && tiersEl.isJsonArray()) {
            // Non-object array items are dropped, and the rest keep array order; maxLevel is
            // rounded, with fallbacks of -1 and "none".
            scalingTiers = StreamSupport.stream(tiersEl.getAsJsonArray().spliterator(), false)
                    .filter(JsonElement::isJsonObject)
                    .map(JsonElement::getAsJsonObject)
                    .map(o -> new ScalingTier((int) Math.round(num(o, "maxLevel", -1)), str(o, "tier", "none")))
                    .collect(Collectors.toList());
        }
        // Covers both a missing array and one with no usable objects, so the list is never left
        // empty.
        if (scalingTiers.isEmpty()) {
            scalingTiers = List.of(
                    new ScalingTier(25, "chainmail"),
                    new ScalingTier(55, "iron"),
                    new ScalingTier(100, "diamond"),
                    new ScalingTier(150, "netherite"),
                    new ScalingTier(-1, "none"));
        }
    }

    /**
     * Only a JSON boolean counts; a string "true" or the number 1 gives the default.
     */
    private static boolean bool(JsonObject o, String key, boolean def) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && ((JsonPrimitive) e).isBoolean() ? e.getAsBoolean() : def;
    }

    /**
     * Only a JSON number counts; strings, booleans, objects and null all give the default.
     */
    private static double num(JsonObject o, String key, double def) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && ((JsonPrimitive) e).isNumber() ? e.getAsDouble() : def;
    }

    /**
     * Same rule as num, for a value already taken out of an object.
     */
    private static double numEl(JsonElement e, double def) {
        return e != null && e.isJsonPrimitive() && ((JsonPrimitive) e).isNumber() ? e.getAsDouble() : def;
    }

    /**
     * Only a JSON string counts, so a numeric tier such as 3 gives the default.
     */
    private static String str(JsonObject o, String key, String def) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && ((JsonPrimitive) e).isString() ? e.getAsString() : def;
    }
}
