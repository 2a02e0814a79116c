package me.neo.dragon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Runs DragonRespawn (me.neo.dragon.Main) in the stand-in server, as a server owner would. */
class DragonRespawnTest {
    private static final String PREFIX = "\u00A76[Dragon] ";
    private static final String SETTINGS = "Settings:\n  portal: true\n  alive: true\n  broadcast: true\n  multislayer: ";
    @TempDir
    File root;
    private StandInServer server;
    private ByteArrayOutputStream out;

    private String start(String... lines) throws Exception {
        out = new ByteArrayOutputStream();
        server = new StandInServer(root, new PrintStream(out, true, "UTF-8"), false, new File("target/classes"));
        return run(lines);
    }

    private String run(String... lines) throws Exception {
        for (String line : lines) {
            server.run(line);
        }
        String text = out.toString("UTF-8");
        out.reset();
        return text;
    }

    private File file(String name) {
        return new File(root, "plugins/DragonRespawn/" + name);
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
    }

    private void write(String name, String text) throws Exception {
        file(name).getParentFile().mkdirs();
        Files.write(file(name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void startWritesTheFilesAndASettingsFileWithoutPortalGetsTheDefaults() throws Exception {
        write("settings.yml", "Settings:\n  alive: false\n");
        assertTrue(start("join Steve op", "as Steve /dragon respawn").contains("The dragon is still alive."));
        assertTrue(file("config.yml").exists() && file("slayers.yml").exists());
    }

    @Test
    void startRestartsTheTimerOfADeadDragonAndReadsTheSlayersBack() throws Exception {
        write("settings.yml", SETTINGS.replace("alive: true", "alive: false")
                + "true\nLocation: {world: world, x: 0, y: 80, z: 0, yaw: 0, pitch: 0}\n");
        write("slayers.yml", "List:\n  slayers:\n  - Alex\n");
        String out = start("join Alex", "chat Alex hi", "wait 299");
        assertTrue(out.contains(PREFIX + "<Alex> hi") && !out.contains("has respawned"));
        assertTrue(run("wait 1", "entities world").contains("[entities world] EnderDragon"));
    }

    @Test
    void helpWithOrWithoutTheWordAndVersion() throws Exception {
        String out = start("join Steve", "as Steve /dragon", "as Steve /dragon help", "as Steve /dragon version");
        assertEquals(2, out.split("\u00A79/dragon kill").length - 1);
        assertTrue(out.contains("[to Steve] \u00A79Version: \u00A761.0"));
    }

    @Test
    void setcrystalPlacesAnEnderCrystalWhereThePlayerStands() throws Exception {
        String out = start("join Steve op", "tp Steve end 1 2 3", "as Steve /dragon setcrystal", "entities end");
        assertTrue(out.contains("An ender crystal is placed in world \u00A76end") && out.contains("[entities end] EnderCrystal"));
    }

    @Test
    void setspawnSavesThePlayersLocation() throws Exception {
        assertTrue(start("join Steve op", "tp Steve end 5 70 -3", "as Steve /dragon setspawn").contains("spawn is set in world \u00A76end"));
        String settings = read("settings.yml");
        assertTrue(settings.contains("world: end") && settings.contains("x: 5.0") && settings.contains("z: -3.0"));
    }

    @Test
    void respawnAnswersAliveTellsTheOpThatNoSpawnIsSetAndSpawnsAtTheSpawn() throws Exception {
        assertTrue(start("join Steve op", "as Steve /dragon respawn").contains("The dragon is still alive."));
        run("spawn world 0 80 0", "slay Steve");
        assertTrue(run("as Steve /dragon respawn").contains("[to Steve] " + PREFIX + "\u00A74No dragon spawn is set"));
        String out = run("tp Steve end 0 70 0", "as Steve /dragon setspawn", "as Steve /dragon respawn", "entities end");
        assertTrue(out.contains("[broadcast] " + PREFIX + "\u00A79The dragon \u00A75Ender Dragon \u00A79has respawned!"));
        assertTrue(out.contains("[entities end] EnderDragon"));
    }

    @Test
    void respawnAndKillAnswerNottrueWhenRespawningIsOff() throws Exception {
        write("config.yml", "Settings:\n  respawndragon: false\n");
        write("settings.yml", SETTINGS.replace("alive: true", "alive: false") + "true\n");
        String out = start("join Steve op", "as Steve /dragon respawn", "as Steve /dragon kill");
        assertEquals(2, out.split("Respawning the dragon is turned off").length - 1);
    }

    @Test
    void killKillsTheDragonsOfThePlayersWorldAndTheTimerRespawnsOne() throws Exception {
        start("join Steve op", "as Steve /dragon setspawn", "spawn world 0 80 0", "spawn end 0 80 0");
        String out = run("as Steve /dragon kill", "entities world", "entities end");
        assertTrue(out.contains("The dragon has been killed.") && !out.contains("[entities world]"));
        assertTrue(out.contains("[entities end] EnderDragon"));
        assertFalse(run("wait 299").contains("has respawned"));
        assertTrue(run("wait 1", "entities world").contains("[entities world] EnderDragon"));
    }

    @Test
    void theConsoleIsToldToBeAPlayer() throws Exception {
        assertTrue(start("/dragon respawn").contains("[to console] " + PREFIX + "\u00A74Only players can use this command."));
    }

    @Test
    void aSpawnedDragonGetsTheConfiguredNameAndHealth() throws Exception {
        assertTrue(start("spawn world 0 80 0", "entities world")
                .contains("[entities world] EnderDragon name=\u00A75Ender Dragon health=300.0/300.0"));
    }

    @Test
    void portalTrueCancelsThePortalAndAnyOtherValueLetsOneThroughAndResetsIt() throws Exception {
        write("settings.yml", SETTINGS.replace("portal: true", "portal: false") + "true\n");
        String out = start("join Steve", "spawn world 0 80 0", "slay Steve", "spawn world 0 80 0", "slay Steve");
        assertTrue(out.indexOf("[portal] created") < out.indexOf("[portal] cancelled"));
        assertTrue(read("settings.yml").contains("portal: true"));
    }

    @Test
    void aKillByAPlayerGivesTheSkullBroadcastsKillerAndWeaponAndStartsTheTimer() throws Exception {
        start("join Steve op", "as Steve /dragon setspawn", "hold Steve DIAMOND_SWORD", "spawn world 0 80 0");
        String out = run("slay Steve", "show Steve", "hold Steve BOW Dragonbane", "spawn world 0 80 0", "slay Steve");
        assertTrue(out.contains("[broadcast] " + PREFIX + "\u00A76Steve\u00A79 killed the dragon using \u00A76Diamond Sword \u00A79 and got its head"));
        assertTrue(out.contains("using \u00A76Dragonbane\u00A79"));
        assertTrue(out.contains("SKULL_ITEM:3 name=\u00A75Dragon Head lore=[\u00A79Taken from the dragon] owner=MHF_EnderDragon"));
        assertTrue(read("settings.yml").contains("alive: false"));
        assertTrue(run("wait 300").contains("has respawned"));
    }

    @Test
    void multislayerTrueAddsEachKillerTagsThemInChatAndSavesThemAtStop() throws Exception {
        start("join Steve", "join Alex", "spawn world 0 0 0", "slay Steve", "spawn world 0 0 0", "slay Alex",
                "spawn world 0 0 0", "slay Steve");
        assertTrue(run("chat Steve hi").contains(PREFIX + "<Steve> hi"));
        run("stop");
        assertTrue(read("slayers.yml").contains("slayers:\n  - Steve\n  - Alex\n"));
    }

    @Test
    void multislayerFalseKeepsTheLatestOffKeepsTheListAndOtherValuesWarnTheOps() throws Exception {
        write("slayers.yml", "List:\n  slayers:\n  - Alex\n");
        write("settings.yml", SETTINGS + "false\n");
        String out = start("join Steve op", "join Alex", "spawn world 0 0 0", "slay Steve", "chat Alex yo", "stop");
        assertTrue(out.contains("\n<Alex> yo") && read("slayers.yml").contains("- Steve\n"));
        write("settings.yml", SETTINGS + "'off'\n");
        start("join Alex", "spawn world 0 0 0", "slay Alex", "stop");
        assertFalse(read("slayers.yml").contains("Alex"));
        write("settings.yml", SETTINGS + "maybe\n");
        out = start("join Steve op", "join Alex", "spawn world 0 0 0", "slay Alex", "stop");
        assertTrue(out.contains("[to Steve] " + PREFIX + "\u00A74 Config error please look at the multislayer settings."));
        assertFalse(read("slayers.yml").contains("Alex"));
    }

    @Test
    void playersWithoutThePermissionGetNoperm() throws Exception {
        String out = start("join Alex", "join Bob dragon.use", "as Alex /dragon respawn", "as Alex /dragon setcrystal",
                "as Alex /dragon setspawn", "as Alex /dragon kill", "as Bob /dragon setspawn");
        assertEquals(4, out.split("You do not have permission").length - 1);
        assertTrue(out.contains("[to Bob] " + PREFIX + "\u00A79The dragon spawn is set"));
    }
}
