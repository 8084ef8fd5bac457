// Stands in for Forge and a dedicated server: declares the loaded mods, constructs each @Mod class,
// registers its @Mod.EventBusSubscriber classes, fires registration, builds two creative tabs,
// starts the server and plays one player through its ticks, printing what the mods computed.
package host;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import com.gravestone.graveht.util.HTPProperties;
import confluence.ConfluenceAttributes;
import ironsspellbooks.SpellAttributes;
import net.habb.alienevo.items.OmnitrixModuleItem;
import net.habb.alienevo.omnitrix.provider.OmnitrixPlayerData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

public final class ServerStart {
    private static final int TICKS_PER_STEP = 100;

    private ServerStart() {}

    public static void main(String[] args) throws Exception {
        List<String> mods = args.length == 0 ? List.of("alienevo", "irons_spellbooks", "confluence") : List.of(args);
        boot(Path.of("run"), mods);
        System.out.println("Loaded mods: " + String.join(" ", mods));
        for (ResourceLocation tab : List.of(new ResourceLocation("alienevo", "alien_evolution"),
                new ResourceLocation("minecraft", "combat"))) {
            List<String> received = new ArrayList<>();
            for (ItemStack stack : buildCreativeTab(tab)) received.add(String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_())));
            System.out.println("Creative tab " + tab + " received " + received);
        }
        startServer();
        play(mods);
    }

    /** What the mod loader does up to the end of registration, with gameDir as the game folder. */
    public static void boot(Path gameDir, Collection<String> mods) throws Exception {
        ModList.get().setLoaded(mods);
        FMLPaths.setGameDir(gameDir);
        if (mods.contains("irons_spellbooks")) SpellAttributes.register();
        if (mods.contains("confluence")) ConfluenceAttributes.register();

        List<Class<?>> classes = loadedClasses();
        Set<String> modIds = new HashSet<>();
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod == null) continue;
            type.getConstructor().newInstance();
            modIds.add(mod.value());
        }
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            // A subscriber that gives no modid is skipped here, while Forge assigns it to the mod
            // whose file holds the class.
            if (subscriber == null || !modIds.contains(subscriber.modid())) continue;
            (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
        }
        // One RegisterEvent serves every registry here, while Forge posts a separate RegisterEvent
        // for each registry.
        modBus.post(new RegisterEvent());
    }

    /** The classes beside this one, loaded without running their initializers. */
    private static List<Class<?>> loadedClasses() throws IOException, URISyntaxException, ClassNotFoundException {
        Path root = Path.of(ServerStart.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<String> names;
        try (Stream<Path> files = Files.walk(root)) {
            names = files.map(p -> root.relativize(p).toString())
                    .filter(name -> name.endsWith(".class"))
                    .map(name -> name.substring(0, name.length() - 6).replace('/', '.'))
                    .toList();
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) classes.add(Class.forName(name, false, ServerStart.class.getClassLoader()));
        return classes;
    }

    public static List<ItemStack> buildCreativeTab(ResourceLocation tab) {
        BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(new ResourceKey<>(tab));
        FMLJavaModLoadingContext.get().getModEventBus().post(event);
        return event.getEntries();
    }

    public static void startServer() {
        // The event carries no server here, unlike Forge's, whose getServer gives the running
        // server.
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent());
    }

    /** One server tick of a player. */
    public static void tick(Player player) {
        // START and END fire back to back with nothing between them, while in the game the
        // player's own tick runs between the two.
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
    }

    public static void tick(Player player, int ticks) {
        for (int i = 0; i < ticks; i++) tick(player);
    }

    public static void logOut(Player player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }

    private static void play(List<String> mods) {
        Player player = new Player(new Level(false, Difficulty.NORMAL));
        player.m_21051_(Attributes.f_22284_).m_22100_(10.0);
        player.m_21051_(Attributes.f_22285_).m_22100_(4.0);
        player.m_21153_(15.0F);
        tick(player, TICKS_PER_STEP);
        report("Human", player);

        OmnitrixPlayerData omnitrix = OmnitrixPlayerData.getOmnitrixData(player);
        if (mods.contains("alienevo")) {
            OmnitrixModuleItem module = (OmnitrixModuleItem) ForgeRegistries.ITEMS.getValue(
                    new ResourceLocation("heroevolution", "evolved_scaling_module"));
            omnitrix.setOmnitrixEquipped(true);
            omnitrix.installModule(module.getModuleId());
            System.out.println("Installed module " + module.getModuleId());
        }
        setTransformed(player, omnitrix, true);
        tick(player, TICKS_PER_STEP);
        report("Transformed", player);

        setTransformed(player, omnitrix, false);
        tick(player, TICKS_PER_STEP);
        report("Transformed back", player);

        logOut(player);
        System.out.println("Logged out");
    }

    private static void setTransformed(Player player, OmnitrixPlayerData omnitrix, boolean transformed) {
        omnitrix.setTransformed(transformed);
        HTPProperties.CURRENT_ALIEN.set(player, transformed ? 1 : 0);
    }

    private static void report(String step, Player player) {
        Attribute maxMana = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("irons_spellbooks", "max_mana"));
        System.out.printf("%s after %d ticks: max health %.1f, health %.1f, armor %.1f, toughness %.1f, max mana %s%n",
                step, TICKS_PER_STEP, player.m_21233_(), player.m_21223_(),
                player.m_21051_(Attributes.f_22284_).m_22135_(), player.m_21051_(Attributes.f_22285_).m_22135_(),
                maxMana == null ? "-" : String.format("%.1f", player.m_21051_(maxMana).m_22135_()));
    }
}
