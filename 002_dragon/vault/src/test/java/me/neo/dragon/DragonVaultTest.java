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

/** Runs DragonVault (me.neo.dragon.Dragon) in the stand-in server, as a server owner would. */
class DragonVaultTest {
    private static final String PREFIX = "\u00A76[Dragon] ";
    private static final String SPAWN = "Location: {world: world, x: 0, y: 80, z: 0, yaw: 0, pitch: 0}\n";
    @TempDir
    File root;
    private StandInServer server;
    private ByteArrayOutputStream out;

    private String start(boolean vault, String... lines) throws Exception {
        out = new ByteArrayOutputStream();
        server = new StandInServer(root, new PrintStream(out, true, "UTF-8"), vault, new File("target/classes"));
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

    private File config() {
        return new File(root, "plugins/DragonVault/config.yml");
    }

    private String read() throws Exception {
        return new String(Files.readAllBytes(config().toPath()), StandardCharsets.UTF_8);
    }

    private void write(String text) throws Exception {
        config().getParentFile().mkdirs();
        Files.write(config().toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void startResumesTheCountdownFromTimeleftElseFromRespawntime() throws Exception {
        write("Settings:\n  alive: 'false'\n  timeleft: 30\n" + SPAWN);
        assertFalse(start(true, "wait 29").contains("has respawned"));
        assertTrue(run("wait 1", "entities world").contains("[entities world] EnderDragon"));
        write("Settings:\n  alive: 'false'\n  timeleft: 0\n" + SPAWN);
        assertFalse(start(true, "wait 299").contains("has respawned"));
        assertTrue(run("wait 1").contains("[broadcast] " + PREFIX + "\u00A79The dragon \u00A75Ender Dragon \u00A79has respawned!"));
    }

    @Test
    void withoutVaultThePluginLogsAndIsDisabled() throws Exception {
        String out = start(false, "join Steve op", "as Steve /dragon");
        assertTrue(out.contains("[DragonVault] SEVERE: [DragonVault] - Dragon plugin couldnt update due to no vault!"));
        assertTrue(out.contains("plugin is disabled") && !out.contains("Exception"));
    }

    @Test
    void theConsoleIsToldToBeAPlayer() throws Exception {
        assertTrue(start(true, "/dragon").contains("[to console] " + PREFIX + "\u00A74Only players can use this command."));
    }

    @Test
    void helpAlsoForAnUnknownSubcommandAndTheVersionLines() throws Exception {
        String out = start(true, "join Steve", "as Steve /dragon", "as Steve /dragon help", "as Steve /dragon fly",
                "as Steve /dragon version");
        assertEquals(3, out.split("\u00A79/dragon setspawn").length - 1);
        assertTrue(out.contains("[to Steve] \u00A79Version: \u00A761.0\n[to Steve] \u00A79Plugin made by:\u00A76ExampleAuthor"));
    }

    @Test
    void eachManageCommandNeedsItsOwnPermissionAndDragonManage() throws Exception {
        String commands = "reload kill setcrystal setspawn";
        String out = start(true, "join Alex dragon.reload dragon.kill dragon.crystal dragon.spawn", "join Bob dragon.manage",
                "join Carl dragon.manage dragon.reload dragon.crystal dragon.spawn");
        for (String command : commands.split(" ")) {
            out += run("as Alex /dragon " + command, "as Bob /dragon " + command);
        }
        assertEquals(8, out.split("You do not have permission").length - 1);
        out = run("tp Carl end 1 2 3", "as Carl /dragon reload", "as Carl /dragon setcrystal", "as Carl /dragon setspawn", "entities end");
        assertTrue(out.contains("The messages are read again.") && out.contains("[entities end] EnderCrystal"));
        assertTrue(out.contains("crystal is placed in world \u00A76end") && out.contains("spawn is set in world \u00A76end"));
        assertTrue(read().contains("world: end"));
    }

    @Test
    void killKillsTheDragonsOfTheConfiguredWorldAndTheCountdownRespawnsOne() throws Exception {
        write(SPAWN);
        start(true, "join Steve op", "spawn world 0 80 0", "spawn end 0 80 0");
        String out = run("as Steve /dragon kill", "entities world", "entities end");
        assertTrue(!out.contains("[entities world]") && out.contains("[entities end] EnderDragon"));
        assertTrue(read().contains("alive: 'false'"));
        assertFalse(run("wait 299").contains("has respawned"));
        assertTrue(run("wait 1", "entities world").contains("[entities world] EnderDragon name=\u00A75Ender Dragon"));
    }

    @Test
    void onlyDragonsInTheConfiguredWorldGetTheNameAndHealth() throws Exception {
        write(SPAWN);
        String out = start(true, "spawn world 0 80 0", "spawn end 0 80 0", "entities world", "entities end");
        assertTrue(out.contains("[entities world] EnderDragon name=\u00A75Ender Dragon health=300.0/300.0"));
        assertTrue(out.contains("[entities end] EnderDragon name=null health=200.0/200.0"));
    }

    @Test
    void aKillInTheConfiguredWorldGivesHeadEggMoneyAndExperienceAndIsBroadcast() throws Exception {
        write("Settings:\n  eggchance: 100\n" + SPAWN);
        String out = start(true, "join Steve", "hold Steve DIAMOND_SWORD", "spawn world 0 80 0", "slay Steve", "show Steve",
                "tp Steve end 0 0 0", "spawn end 0 0 0", "slay Steve", "show Steve");
        assertTrue(out.contains("[broadcast] " + PREFIX + "\u00A76Steve \u00A79killed the dragon using \u00A76Diamond Sword \u00A79!"));
        assertTrue(out.contains("SKULL_ITEM:3 name=\u00A75Dragon Head lore=[\u00A79Taken from the dragon] owner=MHF_EnderDragon"));
        assertTrue(out.contains("DRAGON_EGG:3 name=\u00A75Dragon Egg lore=[\u00A79Laid by the slain dragon]"));
        assertEquals(2, out.split("experience=100 balance=100.0").length - 1);
        assertTrue(run("wait 300").contains("has respawned"));
    }

    @Test
    void aFailedDepositSendsNopay() throws Exception {
        write("Settings:\n  money: -5\n  giveegg: false\n" + SPAWN);
        String out = start(true, "join Steve", "spawn world 0 80 0", "slay Steve", "show Steve");
        assertTrue(out.contains("[to Steve] " + PREFIX + "\u00A74Your reward of \u00A76-5 \u00A74could not be paid."));
        assertTrue(out.contains("balance=0.0"));
    }

    @Test
    void multislayerKeepsTheSlayersUnderSettingsAndTagsThemInChat() throws Exception {
        write(SPAWN);
        start(true, "join Steve op", "join Alex", "spawn world 0 0 0", "slay Steve", "spawn world 0 0 0", "slay Alex");
        assertTrue(read().contains("slayers:\n  - Steve\n  - Alex\n"));
        assertTrue(run("chat Alex hi").contains("\u00A74[Slayer] <Alex> hi"));
        write("Settings:\n  multislayer: false\n" + SPAWN);
        start(true, "join Steve", "join Alex", "spawn world 0 0 0", "slay Alex", "spawn world 0 0 0", "slay Steve");
        assertTrue(read().contains("slayers:\n  - Steve\n") && !read().contains("Alex"));
        write("Settings:\n  multislayer: 'off'\n" + SPAWN);
        start(true, "join Steve", "spawn world 0 0 0", "slay Steve", "stop");
        assertFalse(read().contains("slayers"));
        write("Settings:\n  multislayer: maybe\n" + SPAWN);
        String out = start(true, "join Steve op", "spawn world 0 0 0", "slay Steve");
        assertTrue(out.contains("[to Steve] " + PREFIX + "\u00A74Config error please look at the multislayer settings."));
    }

    @Test
    void thePortalIsCreatedOnlyWhenPortalcreateIsTrue() throws Exception {
        assertTrue(start(true, "join Steve", "spawn world 0 80 0", "slay Steve", "stop").contains("[portal] created"));
        write("Settings:\n  portalcreate: false\n");
        assertTrue(start(true, "join Steve", "spawn world 0 80 0", "slay Steve").contains("[portal] cancelled"));
    }

    @Test
    void timeleftIsSavedAtStopAndResumedAtTheNextStart() throws Exception {
        write(SPAWN);
        start(true, "join Steve op", "as Steve /dragon kill", "wait 100", "stop");
        assertTrue(read().contains("timeleft: 200"));
        assertFalse(start(true, "wait 199").contains("has respawned"));
        assertTrue(run("wait 1").contains("has respawned"));
    }
}
