package com.pelvonix.heroevolution;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

/**
 * Server-side player-tick handler that mirrors a player's human stats onto
 * their transformed alien form.
 *
 * Lifecycle per player (every server tick):
 *   - While human: commit stable snapshots of the human attribute values and
 *     update health_pct_snapshot every "health_interval" ticks
 *   - On transform: apply scaling, set was_alien = true, start restore_timer
 *     and remember target_pct
 *   - While alien: keep the scaling modifiers fresh; restore_timer counts down
 *     and at 0 health snaps to target_pct
 *   - On detransform: remove all sync modifiers, set was_alien = false and
 *     start restore_timer with target_pct = health_pct_snapshot
 */
@Mod.EventBusSubscriber(modid = "heroevolution")
public final class SyncHandler {

    /**
     * Fixed UUIDs let each tick find, replace or remove exactly our modifier without touching
     * others on the same attribute.
     */
    private static final UUID HEALTH          = UUID.fromString("a2f7e6b0-6b1a-4b0a-9b0a-000000000001");
    private static final UUID ARMOR           = UUID.fromString("a2f7e6b0-6b1a-4b0a-9b0a-000000000002");
    private static final UUID ARMOR_TOUGHNESS = UUID.fromString("a2f7e6b0-6b1a-4b0a-9b0a-000000000003");
    private static final UUID MAX_MANA        = UUID.fromString("a2f7e6b0-6b1a-4b0a-9b0a-000000000004");
    private static final UUID MANA_REGEN      = UUID.fromString("a2f7e6b0-6b1a-4b0a-9b0a-000000000005");

    /**
     * Per-player tick count, advanced once per handled tick of that player, so the health-interval
     * check keeps its cadence for each player however many are online.
     */
    private static final Map<UUID, Integer> htsTicks = new HashMap<>();

    /** Per-player last-held scaling module, used to detect a creative removal. */
    private static final Map<UUID, ResourceLocation> moduleHeld = new HashMap<>();

    private SyncHandler() {}

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        HEConfig.load();
        SHCompat.init();
        AECompat.init();
        TransDetect.init();
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        // Client-side ticks are skipped; only the server mutates persistent data and attribute
        // modifiers.
        if (player.m_9236_().f_46443_) return;

        // Loads lazily in case a player tick arrives before the server-started handler has run.
        if (!HEConfig.isLoaded()) HEConfig.load();

        // Back off entirely when the stats fix is detected
        if (AECompat.statsFixDetected()) return;

        // Counted after the early returns, so ticks skipped for the client side or the stats fix
        // do not advance the interval counter.
        int htsTick = htsTicks.merge(player.m_20148_(), 1, Integer::sum);

        CompoundTag pData = player.getPersistentData();
        boolean transformed = TransDetect.isTransformed(player);
        // A missing key reads as false, so a player with no stored state is treated as having been
        // human.
        boolean wasAlien = pData.m_128471_("was_alien");
        AECompat.ScalingPreset preset = AECompat.scalingPreset(player);
        // Preset NONE: handled like a human, but no human snapshot is taken
        // while transformed and no scaling is applied
        boolean isAlien = transformed && preset != AECompat.ScalingPreset.NONE;

        if (!isAlien) {
            detectDifficultyChange(player, pData);
            if (wasAlien) {
                // Untransform — strip mods, start restore
                float targetPct = pData.m_128457_("health_pct_snapshot") == 0.0F
                        ? 1.0F : pData.m_128457_("health_pct_snapshot");
                // Modifiers come off before the health refresh so the refresh clamps against the
                // restored human maximum.
                removeModifiers(player);
                forceHealthRefresh(player);
                pData.m_128379_("was_alien", false);
                pData.m_128405_("restore_timer", HEConfig.restoreTimerTicks());
                pData.m_128350_("target_pct", targetPct);
            } else {
                // Tick down any active restore, then keep the human health snapshot fresh
                int timer = pData.m_128451_("restore_timer");
                if (timer > 0) {
                    timer--;
                    pData.m_128405_("restore_timer", timer);
                    if (timer == 0) {
                        // Health is set as a fraction of the current max, e.g. target_pct 0.5 with
                        // max 20 gives 10, so the percentage carries across a change of max
                        // health.
                        player.m_21153_(player.m_21233_() * pData.m_128457_("target_pct"));
                    }
                }
                // Only read human attributes while actually untransformed
                if (!transformed) {
                    snapshotHumanAttributes(player, pData);
                    // timer == 0 keeps the snapshot from recording a transitional health fraction
                    // while a restore is still pending.
                    if (htsTick % HEConfig.healthInterval() == 0 && timer == 0) {
                        pData.m_128350_("health_pct_snapshot",
                                player.m_21223_() / Math.max(1.0F, player.m_21233_()));
                    }
                }
            }
        } else {
            if (!wasAlien) {
                // Transform detected: apply scaling and start the restore timer
                float targetPct = pData.m_128457_("health_pct_snapshot") == 0.0F
                        ? 1.0F : pData.m_128457_("health_pct_snapshot");
                // Scaling is applied before target_pct is restored, so the timed restore later
                // multiplies against the scaled maximum.
                applyScaling(player, pData, preset);
                pData.m_128379_("was_alien", true);
                pData.m_128405_("restore_timer", HEConfig.restoreTimerTicks());
                pData.m_128350_("target_pct", targetPct);
            } else {
                // Still alien: tick down the restore and keep modifiers fresh
                int timer = pData.m_128451_("restore_timer");
                if (timer > 0) {
                    timer--;
                    pData.m_128405_("restore_timer", timer);
                    if (timer == 0) {
                        player.m_21153_(player.m_21233_() * pData.m_128457_("target_pct"));
                    }
                }
                // Re-applied every tick so changes to snapshots, config or caps take effect; the
                // reconcile helpers skip work when nothing changed.
                applyScaling(player, pData, preset);
                if (htsTick % HEConfig.healthInterval() == 0 && timer == 0) {
                    pData.m_128350_("health_pct_snapshot",
                            player.m_21223_() / Math.max(1.0F, player.m_21233_()));
                }
            }
        }

        // Runs for every server-side player regardless of form, after the state updates above.
        watchCreativeModuleRemoval(player);
    }

    /**
     * Gives a creative player back their scaling module when the equipped one
     * disappears, dropping it if the inventory is full.
     */
    private static void watchCreativeModuleRemoval(Player player) {
        if (!player.m_7500_()) return;
        if (HEItems.SCALING_MODULE == null) return;

        ResourceLocation currently = AECompat.equippedScalingModule(player);
        ResourceLocation prev = moduleHeld.get(player.m_20148_());

        // A null entry means no state yet; if the player starts without a module the null stored
        // here keeps this branch taken, so a removal is detected only after a non-null module has
        // been seen.
        if (prev == null) {                          // first tick seen since login
            moduleHeld.put(player.m_20148_(), currently);
            return;
        }
        if (currently == null) {                     // creative removal detected
            RegistryObject<Item> item = AECompat.EVOLVED_MODULE_ID.equals(prev)
                    ? HEItems.EVOLVED_SCALING_MODULE
                    : HEItems.SCALING_MODULE;
            if (item != null) {
                ItemStack stack = new ItemStack(item.get());
                // If the inventory cannot take the stack it is dropped into the world instead.
                if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
            }
        }
        // Storing null after a removal makes the next tick take the first-seen branch, so the same
        // removal is not refunded twice.
        moduleHeld.put(player.m_20148_(), currently);
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        moduleHeld.remove(event.getEntity().m_20148_());
        htsTicks.remove(event.getEntity().m_20148_());
    }

    // ──────────────────────────────────────────────
    // Armor caps helpers
    // ──────────────────────────────────────────────

    /** True when the Scaling Health override is enabled and SH's API was found. */
    private static boolean scalingHealthDetected() {
        return HEConfig.scalingHealthOverride() && SHCompat.isDetected();
    }

    /** Resolves armor caps for a player based on difficulty level. */
    private static HEConfig.ArmorCaps getArmorCaps(Player who) {
        if (!HEConfig.enableArmorCaps()) return null;
        if (scalingHealthDetected()) {
            try {
                double level = SHCompat.getDifficulty(who);
                // -1.0 is getDifficulty's failure result: it falls through to the vanilla caps.
                if (level != -1.0) return getSHCaps(level);
            } catch (Exception ignored) {
                // fall through to vanilla
            }
        }
        return getVanillaCaps(who.m_9236_().m_46791_());
    }

    /**
     * Resolves SH caps by matching a level against the loaded scaling tiers.
     *
     * @param targetLevel live SHDifficulty level
     * @return the matching tier's caps, or null if the matched tier is unrestricted
     */
    private static HEConfig.ArmorCaps getSHCaps(double targetLevel) {
        for (HEConfig.ScalingTier tier : HEConfig.getScalingTiers()) {
            // Tiers are scanned in list order and the first whose maxLevel is -1 (no upper bound)
            // or not below the level wins, so the list is expected to run from lowest to highest
            // level.
            if (tier.maxLevel == -1 || targetLevel <= tier.maxLevel) {
                HEConfig.ArmorCaps tierCaps = HEConfig.getArmorCaps(tier.tier);
                // Negative armor cap = skip capping
                return (tierCaps != null && tierCaps.armor < 0.0) ? null : tierCaps;
            }
        }
        // No matching tier means no caps.
        return null;
    }

    /** Maps vanilla difficulty to the caps its configured tier names. Returns null when unrestricted. */
    private static HEConfig.ArmorCaps getVanillaCaps(Difficulty diff) {
        String key = diff.m_19036_();
        String tierName;
        // Any difficulty key other than hard, normal or easy falls through to the peaceful tier.
        if ("hard".equalsIgnoreCase(key))        tierName = HEConfig.getVanillaCapTier("hard");
        else if ("normal".equalsIgnoreCase(key)) tierName = HEConfig.getVanillaCapTier("normal");
        else if ("easy".equalsIgnoreCase(key))   tierName = HEConfig.getVanillaCapTier("easy");
        else /* peaceful */                      tierName = HEConfig.getVanillaCapTier("peaceful");

        HEConfig.ArmorCaps tierCaps = HEConfig.getArmorCaps(tierName);
        // Negative armor cap = skip capping
        return (tierCaps != null && tierCaps.armor < 0.0) ? null : tierCaps;
    }

    /** Returns value, clamped to at most cap. */
    private static double clampCaps(double value, double cap) {
        return Math.min(value, cap);
    }

    /** Removes all of HE's sync modifiers from the player by stable UUID. */
    private static void removeModifiers(Player who) {
        AttributeInstance health    = who.m_21051_(Attributes.f_22276_);
        AttributeInstance armor     = who.m_21051_(Attributes.f_22284_);
        AttributeInstance toughness = who.m_21051_(Attributes.f_22285_);
        if (health    != null) health.m_22120_(HEALTH);
        if (armor     != null) armor.m_22120_(ARMOR);
        if (toughness != null) toughness.m_22120_(ARMOR_TOUGHNESS);

        // Mana / regen are applied as deltas above the held value, so this removal
        // returns the attributes to the absolute value they were before the cycle
        Attribute maxMana = ISCompat.maxMana();
        if (maxMana != null) {
            AttributeInstance inst = who.m_21051_(maxMana);
            if (inst != null) inst.m_22120_(MAX_MANA);
        }
        Attribute manaRegen = ISCompat.manaRegen();
        if (manaRegen != null) {
            AttributeInstance inst = who.m_21051_(manaRegen);
            if (inst != null) inst.m_22120_(MANA_REGEN);
        }

        // IS attributes — applied as deltas above the held value, so this removal
        // returns the attributes to their absolute pre-cycle value
        for (String name : ISCompat.ATTRIBUTE_NAMES) {
            // Max mana and mana regen use their own fixed UUIDs above, so they are skipped here to
            // avoid a second removal under the name-derived UUID.
            if ("max_mana".equals(name) || "mana_regen".equals(name)) continue;
            Attribute attr = ISCompat.attribute(name);
            if (attr == null) continue;
            AttributeInstance inst = who.m_21051_(attr);
            if (inst != null) inst.m_22120_(modifierUuid(name));
        }

        // Confluence attributes — applied as additive deltas, so removal
        // restores the absolute pre-cycle value
        for (String name : ConfluenceCompat.ATTRIBUTE_NAMES) {
            Attribute attr = ConfluenceCompat.attribute(name);
            if (attr == null) continue;
            AttributeInstance inst = who.m_21051_(attr);
            if (inst != null) inst.m_22120_(confluenceModifierUuid(name));
        }
    }

    /** Stable modifier UUID for an IS attribute, derived from its name. */
    private static UUID modifierUuid(String name) {
        // Name-based UUIDs give every IS attribute a UUID that is identical across restarts, so a
        // modifier saved on a player can be found again by name.
        return UUID.nameUUIDFromBytes(("heroevolution:is:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Stable modifier UUID for a Confluence attribute, derived from its name. */
    private static UUID confluenceModifierUuid(String name) {
        // The distinct prefix keeps these UUIDs separate from the IS ones even when attribute
        // names coincide.
        return UUID.nameUUIDFromBytes(("heroevolution:confluence:" + name).getBytes(StandardCharsets.UTF_8));
    }

    // ──────────────────────────────────────────────
    // Snapshot / apply / restore / detect
    // ──────────────────────────────────────────────

    /** Commits a human attribute value only after it has been unchanged for "stableTicks" consecutive ticks. */
    private static void commitStableSnapshot(CompoundTag pData, String valueKey, double value, int stableTicks) {
        String setKey = valueKey + "_set";
        String stableKey = valueKey + "_stable";
        String prevKey = valueKey + "_prev";
        float prev = pData.m_128457_(prevKey);
        int stable = pData.m_128451_(stableKey);
        // Changes under 0.001 count as unchanged; any larger change resets the count, so with
        // stableTicks 20 a value must hold for 20 consecutive calls.
        if (Math.abs(value - prev) < 0.001) stable++; else stable = 0;
        pData.m_128350_(prevKey, (float) value);
        pData.m_128405_(stableKey, stable);
        if (stable >= stableTicks) {
            pData.m_128350_(valueKey, (float) value);
            // The _set flag lets readers tell a committed snapshot of 0 from a key that was never
            // written.
            pData.m_128405_(setKey, 1);
        }
    }

    /** Captures the player's current (human) attribute values into persistent data for synced attributes not yet modified by us. */
    private static void snapshotHumanAttributes(Player player, CompoundTag pData) {
        AttributeInstance health = player.m_21051_(Attributes.f_22276_);
        // Only read while our modifier is absent, so the base never includes our own bonus.
        if (health != null && health.m_22111_(HEALTH) == null) {
            commitStableSnapshot(pData, "max_health", health.m_22135_(), HEConfig.humanSnapshotInterval());
        }

        AttributeInstance armor = player.m_21051_(Attributes.f_22284_);
        if (armor != null && armor.m_22111_(ARMOR) == null) {
            commitStableSnapshot(pData, "armor", armor.m_22135_(), HEConfig.humanSnapshotInterval());
        }

        AttributeInstance toughness = player.m_21051_(Attributes.f_22285_);
        if (toughness != null && toughness.m_22111_(ARMOR_TOUGHNESS) == null) {
            commitStableSnapshot(pData, "armor_toughness", toughness.m_22135_(), HEConfig.humanSnapshotInterval());
        }

        Attribute maxManaAttr = ISCompat.maxMana();
        if (maxManaAttr != null) {
            AttributeInstance maxMana = player.m_21051_(maxManaAttr);
            if (maxMana != null && maxMana.m_22111_(MAX_MANA) == null) {
                commitStableSnapshot(pData, "max_mana", maxMana.m_22135_(), HEConfig.humanSnapshotInterval());
            }
        }
        Attribute manaRegenAttr = ISCompat.manaRegen();
        if (manaRegenAttr != null) {
            AttributeInstance manaRegen = player.m_21051_(manaRegenAttr);
            if (manaRegen != null && manaRegen.m_22111_(MANA_REGEN) == null) {
                commitStableSnapshot(pData, "mana_regen", manaRegen.m_22135_(), HEConfig.humanSnapshotInterval());
            }
        }

        // IS attributes — only snapshot values not yet carrying our modifier, so the
        // scaled alien value is never mistaken for the human base. Stable-tick gated
        // so a transient value is not baked in as the base.
        if (HEConfig.syncISAttributes()) {
            for (String name : ISCompat.ATTRIBUTE_NAMES) {
                if ("max_mana".equals(name) || "mana_regen".equals(name)) continue;
                Attribute attr = ISCompat.attribute(name);
                if (attr == null) continue;
                AttributeInstance inst = player.m_21051_(attr);
                if (inst != null && inst.m_22111_(modifierUuid(name)) == null) {
                    commitStableSnapshot(pData, "is_" + name, inst.m_22135_(), HEConfig.humanSnapshotInterval());
                }
            }
        }

        // Confluence attributes — snapshot values not yet carrying our modifier,
        // so the alien value is never mistaken for the human base.
        if (HEConfig.syncConfluenceAttributes()) {
            for (String name : ConfluenceCompat.ATTRIBUTE_NAMES) {
                Attribute attr = ConfluenceCompat.attribute(name);
                if (attr == null) continue;
                AttributeInstance inst = player.m_21051_(attr);
                if (inst != null && inst.m_22111_(confluenceModifierUuid(name)) == null) {
                    commitStableSnapshot(pData, "conf_" + name, inst.m_22135_(), HEConfig.humanSnapshotInterval());
                }
            }
        }
    }

    // ──────────────────────────────────────────────
    // Scaling application
    // ──────────────────────────────────────────────

    /**
     * Applies scaling modifiers while the player is in alien form.
     * EVOLVED syncs combat attributes including health, plus mana, IS and
     * Confluence attributes; any other preset syncs combat attributes without health and strips
     * the mana, IS and Confluence modifiers an earlier EVOLVED preset left.
     */
    private static void applyScaling(Player who, CompoundTag pData, AECompat.ScalingPreset preset) {
        if (preset == AECompat.ScalingPreset.EVOLVED) {
            syncCombatAttributes(who, pData, true);
            syncManaAttributes(who, pData);
            syncISAttributes(who, pData);
            syncConfluenceAttributes(who, pData);
        } else {
            syncCombatAttributes(who, pData, false);
            // An empty tag holds no committed snapshot, so every target is null and only a
            // modifier still present is removed.
            CompoundTag none = new CompoundTag();
            syncManaAttributes(who, none);
            syncISAttributes(who, none);
            syncConfluenceAttributes(who, none);
        }
    }

    private static void syncCombatAttributes(Player who, CompoundTag pData, boolean includeHealth) {
        // Health is computed against the snapshotted human max. Skipped while SH overrides.
        float humanHealth = pData.m_128457_("max_health");
        boolean syncHealthActive = includeHealth
                && HEConfig.syncHealth() && !scalingHealthDetected() && humanHealth > 0;
        Double targetHealth = syncHealthActive
                ? Double.valueOf(humanHealth * HEConfig.healthMultiplier()) : null;

        // Armor and toughness targets come from the human snapshot
        Double targetArmor = HEConfig.syncArmor()
                ? Double.valueOf(pData.m_128457_("armor") * HEConfig.armorMultiplier()) : null;
        Double targetToughness = HEConfig.syncArmorToughness()
                ? Double.valueOf(pData.m_128457_("armor_toughness") * HEConfig.armorToughnessMultiplier()) : null;

        // Apply tier-based armor caps
        HEConfig.ArmorCaps caps = getArmorCaps(who);
        if (caps != null) {
            if (targetArmor != null)      targetArmor = clampCaps(targetArmor, caps.armor);
            // Caps only lower targets; a cap above the target leaves it unchanged.
            if (targetToughness != null)  targetToughness = clampCaps(targetToughness, caps.toughness);
        }

        // A null target removes the modifier, so turning a sync option off or switching presets
        // strips its effect on the next tick.
        applySyncedModifier(who, Attributes.f_22276_, HEALTH, "health_sync", targetHealth);
        applySyncedModifier(who, Attributes.f_22284_, ARMOR, "armor_sync", targetArmor);
        applySyncedModifier(who, Attributes.f_22285_, ARMOR_TOUGHNESS, "toughness_sync", targetToughness);
    }

    /**
     * Re-syncs current health against max health so the HUD bar redraws.
     * When at full health, bumps health down 0.01 and back to force an update.
     */
    private static void forceHealthRefresh(Player player) {
        float max = player.m_21233_();
        float current = player.m_21223_();
        // Health above max, e.g. 30 against a restored max of 20, is clamped; otherwise the 0.01
        // nudge and restore below make the health value change and resend.
        float clamped = Math.min(current, max);
        if (Math.abs(clamped - current) > 0.001) {
            player.m_21153_(clamped); // above max — clamp down
        } else {
            // At/below max — nudge down then back so the HUD redraws the bar
            float nudge = (float) Math.max(0.0, clamped - 0.01);
            player.m_21153_(nudge);
            player.m_21153_(clamped);
        }
    }

    /**
     * Syncs IS max mana and mana regen to the human snapshot times the configured
     * multipliers, applied as deltas on top of the current value.
     */
    private static void syncManaAttributes(Player who, CompoundTag pData) {
        if (!HEConfig.syncMana()) return;

        Attribute maxManaAttr = ISCompat.maxMana();
        if (maxManaAttr != null) {
            AttributeInstance mm = who.m_21051_(maxManaAttr);
            Double target = null;
            // Targets are built only from committed snapshots; without one the target stays null
            // and any existing modifier is removed.
            if (HEConfig.syncMaxMana() && pData.m_128451_("max_mana_set") == 1) {
                target = pData.m_128457_("max_mana") * HEConfig.maxManaMultiplier();
            }
            if (mm != null) applyDeltaModifier(mm, MAX_MANA, "max_mana_sync", target);
        }

        Attribute manaRegenAttr = ISCompat.manaRegen();
        if (manaRegenAttr != null) {
            AttributeInstance mr = who.m_21051_(manaRegenAttr);
            Double target = null;
            if (HEConfig.syncManaRegen() && pData.m_128451_("mana_regen_set") == 1) {
                target = pData.m_128457_("mana_regen") * HEConfig.manaRegenMultiplier();
            }
            if (mr != null) applyDeltaModifier(mr, MANA_REGEN, "mana_regen_sync", target);
        }
    }

    /**
     * Applies the configured multipliers to all other synced Iron's Spells attributes
     * (max mana + mana regen are handled by {@link #syncManaAttributes}), always off
     * the held human snapshot.
     */
    private static void syncISAttributes(Player who, CompoundTag pData) {
        if (!HEConfig.syncISAttributes()) return;
        for (String name : ISCompat.ATTRIBUTE_NAMES) {
            if ("max_mana".equals(name) || "mana_regen".equals(name)) continue; // handled by syncManaAttributes
            Attribute attr = ISCompat.attribute(name);
            if (attr == null) continue;
            AttributeInstance inst = who.m_21051_(attr);
            if (inst == null) continue;

            String nbtKey = "is_" + name;
            Double target = pData.m_128451_(nbtKey + "_set") == 1
                    ? Double.valueOf(pData.m_128457_(nbtKey) * HEConfig.isAttributeMultiplier(name)) : null;
            applyDeltaModifier(inst, modifierUuid(name), name + "_sync", target);
        }
    }

    /**
     * Applies the configured multipliers to all Confluence attributes, as
     * deltas like {@link #syncISAttributes}.
     */
    private static void syncConfluenceAttributes(Player who, CompoundTag pData) {
        if (!HEConfig.syncConfluenceAttributes()) return;
        for (String name : ConfluenceCompat.ATTRIBUTE_NAMES) {
            Attribute attr = ConfluenceCompat.attribute(name);
            if (attr == null) continue;
            AttributeInstance inst = who.m_21051_(attr);
            if (inst == null) continue;

            String nbtKey = "conf_" + name;
            Double target = pData.m_128451_(nbtKey + "_set") == 1
                    ? Double.valueOf(pData.m_128457_(nbtKey) * HEConfig.confluenceAttributeMultiplier(name)) : null;
            applyDeltaModifier(inst, confluenceModifierUuid(name), name + "_sync", target);
        }
    }

    /**
     * Shared apply/remove for delta-above-current modifiers (mana, IS and Confluence attributes).
     * {@code target} is the desired absolute value, or {@code null} to strip the modifier.
     * The bonus is computed against the value without our own modifier, so it
     * doesn't feed back into itself.
     */
    private static void applyDeltaModifier(AttributeInstance inst, UUID modUUID, String modName, Double target) {
        AttributeModifier ours = inst.m_22111_(modUUID);
        double oursAmount = ours == null ? 0 : ours.m_22218_();

        if (target == null) {
            if (ours != null) inst.m_22120_(modUUID);
            return;
        }

        // Subtracting our own amount gives the value from everything else; e.g. current 120 with
        // our +20 is 100, so a target of 150 makes the bonus 50.
        double currentWithout = inst.m_22135_() - oursAmount;
        double bonus = target - currentWithout;
        // The modifier is rebuilt only when the needed bonus moved by more than 0.001, avoiding
        // modifier churn every tick.
        if (Math.abs(bonus - oursAmount) > 0.001) {
            inst.m_22120_(modUUID);
            // A bonus that rounds to zero leaves no modifier at all rather than a zero-amount one.
            if (Math.abs(bonus) > 0.001) {
                inst.m_22125_(new AttributeModifier(modUUID, modName, bonus, AttributeModifier.Operation.ADDITION));
            }
        }
    }

    /** Reconciles a synced attribute modifier against the desired target (null = remove). */
    private static void applySyncedModifier(Player who, Attribute attribute, UUID modUUID, String modName, Double targetAmount) {
        AttributeInstance inst = who.m_21051_(attribute);
        if (inst == null) return;

        AttributeModifier ours = inst.m_22111_(modUUID);
        double oursAmount = ours == null ? 0 : ours.m_22218_();

        if (targetAmount == null) {
            if (ours != null) {
                inst.m_22120_(modUUID);
            }
            return;
        }
        // Unlike the delta helper, the target here is the modifier amount itself, added on top of
        // the base.
        if (Math.abs(targetAmount - oursAmount) <= 0.001) return;

        inst.m_22120_(modUUID);
        if (Math.abs(targetAmount) > 0.001) {
            inst.m_22125_(new AttributeModifier(modUUID, modName, targetAmount, AttributeModifier.Operation.ADDITION));
        }
    }

    // ─── Difficulty change detection (non-SH only) ─────────────────────────────

    /**
     * Records the current world difficulty in the player's data.
     * Does nothing while Scaling Health is detected.
     */
    private static void detectDifficultyChange(Player player, CompoundTag pData) {
        if (scalingHealthDetected()) {
            return;
        }

        pData.m_128359_("last_difficulty", player.m_9236_().m_46791_().m_19036_());
    }
}
