/*
 * Drives the DragonRespawn plugin through scripted server sessions and checks its commands,
 * respawn timer, portal handling and slayer list. Each test writes settings.yml, config.yml or
 * slayers.yml into a temporary folder, starts a session with commands, and asserts on the output
 * and the rewritten files. Calling start again after "stop" reloads from disk, showing what the
 * plugin saved. Unlike DragonSlayer, the portal setting flips after use, and unknown multislayer
 * values warn the ops.
 */
package me.neo.dragon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Session;

/** Runs DragonRespawn (me.neo.dragon.Main) in the stand-in server, as a server owner would. */
class DragonRespawnTest {
    private static final String PREFIX = "\u00A76[Dragon] ";
    /**
     * Ends just after "multislayer: ", so every use appends a value and a newline. replace first
     * flips alive or portal to false where a test needs it.
     */
    private static final String SETTINGS = "Settings:\n  portal: true\n  alive: true\n  broadcast: true\n  multislayer: ";
    @TempDir
    File root;
    private Session session;

    @BeforeEach
    void newSession() {
        session = new Session(root, "DragonRespawn", false);
    }

    @Test
    void startWritesTheFilesAndASettingsFileWithoutPortalGetsTheDefaults() throws Exception {
        // Only alive: false is written, yet respawn says the dragon is alive, so a settings file
        // without portal is replaced by the defaults at start.
        session.write("settings.yml", "Settings:\n  alive: false\n");
        assertTrue(session.start("join Steve op", "as Steve /dragon respawn").contains("The dragon is still alive."));
        assertTrue(session.file("config.yml").exists() && session.file("slayers.yml").exists());
    }

    @Test
    void startRestartsTheTimerOfADeadDragonAndReadsTheSlayersBack() throws Exception {
        // A dead dragon, a spawn in world and a saved slayer Alex: start must tag Alex in chat and
        // respawn at the 300th wait, not the 299th.
        session.write("settings.yml", SETTINGS.replace("alive: true", "alive: false")
                + "true\nLocation: {world: world, x: 0, y: 80, z: 0, yaw: 0, pitch: 0}\n");
        // Slayers are read from List.slayers in their own file.
        session.write("slayers.yml", "List:\n  slayers:\n  - Alex\n");
        String out = session.start("join Alex", "chat Alex hi", "wait 299");
        assertTrue(out.contains(PREFIX + "<Alex> hi") && !out.contains("has respawned"));
        assertTrue(session.run("wait 1", "entities world").contains("[entities world] EnderDragon"));
    }

    @Test
    void helpWithOrWithoutTheWordAndVersion() throws Exception {
        String out = session.start("join Steve", "as Steve /dragon", "as Steve /dragon help", "as Steve /dragon version");
        // The bare command and "help" both print the help, so the kill line appears twice.
        assertEquals(2, out.split("\u00A79/dragon kill").length - 1);
        assertTrue(out.contains("[to Steve] \u00A79Version: \u00A761.0"));
    }

    @Test
    void setcrystalPlacesAnEnderCrystalWhereThePlayerStands() throws Exception {
        // setcrystal places an ender crystal at Steve's position in end and names the world.
        String out = session.start("join Steve op", "tp Steve end 1 2 3", "as Steve /dragon setcrystal", "entities end");
        assertTrue(out.contains("An ender crystal is placed in world \u00A76end") && out.contains("[entities end] EnderCrystal"));
    }

    @Test
    void setspawnSavesThePlayersLocation() throws Exception {
        assertTrue(session.start("join Steve op", "tp Steve end 5 70 -3", "as Steve /dragon setspawn").contains("spawn is set in world \u00A76end"));
        String settings = session.read("settings.yml");
        assertTrue(settings.contains("world: end") && settings.contains("x: 5.0") && settings.contains("z: -3.0"));
    }

    @Test
    void respawnAnswersAliveTellsTheOpThatNoSpawnIsSetAndSpawnsAtTheSpawn() throws Exception {
        assertTrue(session.start("join Steve op", "as Steve /dragon respawn").contains("The dragon is still alive."));
        session.run("spawn world 0 80 0", "slay Steve");
        assertTrue(session.run("as Steve /dragon respawn").contains("[to Steve] " + PREFIX + "\u00A74No dragon spawn is set"));
        String out = session.run("tp Steve end 0 70 0", "as Steve /dragon setspawn", "as Steve /dragon respawn", "entities end");
        assertTrue(out.contains("[broadcast] " + PREFIX + "\u00A79The dragon \u00A75Ender Dragon \u00A79has respawned!"));
        assertTrue(out.contains("[entities end] EnderDragon"));
    }

    @Test
    void respawnAndKillAnswerNottrueWhenRespawningIsOff() throws Exception {
        // The key is spelled respawndragon in this plugin's config.
        session.write("config.yml", "Settings:\n  respawndragon: false\n");
        session.write("settings.yml", SETTINGS.replace("alive: true", "alive: false") + "true\n");
        String out = session.start("join Steve op", "as Steve /dragon respawn", "as Steve /dragon kill");
        assertEquals(2, out.split("Respawning the dragon is turned off").length - 1);
    }

    @Test
    void killKillsTheDragonsOfThePlayersWorldAndTheTimerRespawnsOne() throws Exception {
        // Steve sets the spawn without moving, so kill removes world's dragon and leaves end's,
        // and the timer respawns one at exactly 300 waits.
        session.start("join Steve op", "as Steve /dragon setspawn", "spawn world 0 80 0", "spawn end 0 80 0");
        String out = session.run("as Steve /dragon kill", "entities world", "entities end");
        assertTrue(out.contains("The dragon has been killed.") && !out.contains("[entities world]"));
        assertTrue(out.contains("[entities end] EnderDragon"));
        assertFalse(session.run("wait 299").contains("has respawned"));
        assertTrue(session.run("wait 1", "entities world").contains("[entities world] EnderDragon"));
    }

    @Test
    void theConsoleIsToldToBeAPlayer() throws Exception {
        // A command from the console only gets the reply that players must use it.
        assertTrue(session.start("/dragon respawn").contains("[to console] " + PREFIX + "\u00A74Only players can use this command."));
    }

    @Test
    void aSpawnedDragonGetsTheConfiguredNameAndHealth() throws Exception {
        assertTrue(session.start("spawn world 0 80 0", "entities world")
                .contains("[entities world] EnderDragon name=\u00A75Ender Dragon health=300.0/300.0"));
    }

    @Test
    void portalTrueCancelsThePortalAndAnyOtherValueLetsOneThroughAndResetsIt() throws Exception {
        // portal: false lets the first death make a portal and rewrites the setting to true, so
        // the second death is cancelled; the order of the two output lines shows which came first.
        session.write("settings.yml", SETTINGS.replace("portal: true", "portal: false") + "true\n");
        String out = session.start("join Steve", "spawn world 0 80 0", "slay Steve", "spawn world 0 80 0", "slay Steve");
        assertTrue(out.indexOf("[portal] created") < out.indexOf("[portal] cancelled"));
        assertTrue(session.read("settings.yml").contains("portal: true"));
    }

    @Test
    void aKillByAPlayerGivesTheSkullBroadcastsKillerAndWeaponAndStartsTheTimer() throws Exception {
        session.start("join Steve op", "as Steve /dragon setspawn", "hold Steve DIAMOND_SWORD", "spawn world 0 80 0");
        String out = session.run("slay Steve", "show Steve", "hold Steve BOW Dragonbane", "spawn world 0 80 0", "slay Steve");
        // A plain DIAMOND_SWORD is shown as "Diamond Sword"; the later kill with a bow named
        // Dragonbane shows its display name.
        assertTrue(out.contains("[broadcast] " + PREFIX + "\u00A76Steve\u00A79 killed the dragon using \u00A76Diamond Sword \u00A79 and got its head"));
        assertTrue(out.contains("using \u00A76Dragonbane\u00A79"));
        assertTrue(out.contains("SKULL_ITEM:3 name=\u00A75Dragon Head lore=[\u00A79Taken from the dragon] owner=MHF_EnderDragon"));
        assertTrue(session.read("settings.yml").contains("alive: false"));
        // The last kill restarted the timer, so 300 more waits bring the respawn.
        assertTrue(session.run("wait 300").contains("has respawned"));
    }

    @Test
    void multislayerTrueAddsEachKillerTagsThemInChatAndSavesThemAtStop() throws Exception {
        // Steve, Alex, then Steve again kill a dragon; with multislayer true each is tagged and
        // the list is saved at stop.
        session.start("join Steve", "join Alex", "spawn world 0 0 0", "slay Steve", "spawn world 0 0 0", "slay Alex",
                "spawn world 0 0 0", "slay Steve");
        assertTrue(session.run("chat Steve hi").contains(PREFIX + "<Steve> hi"));
        session.run("stop");
        assertTrue(session.read("slayers.yml").contains("slayers:\n  - Steve\n  - Alex\n"));
    }

    @Test
    void multislayerFalseKeepsTheLatestOffKeepsTheListAndOtherValuesWarnTheOps() throws Exception {
        // multislayer false: Steve's kill replaces the saved Alex, so Alex chats untagged and only
        // Steve is written at stop.
        session.write("slayers.yml", "List:\n  slayers:\n  - Alex\n");
        session.write("settings.yml", SETTINGS + "false\n");
        String out = session.start("join Steve op", "join Alex", "spawn world 0 0 0", "slay Steve", "chat Alex yo", "stop");
        assertTrue(out.contains("\n<Alex> yo") && session.read("slayers.yml").contains("- Steve\n"));
        // 'off' is quoted so YAML reads a string, not a boolean; with it Alex's kill is not
        // recorded.
        session.write("settings.yml", SETTINGS + "'off'\n");
        session.start("join Alex", "spawn world 0 0 0", "slay Alex", "stop");
        assertFalse(session.read("slayers.yml").contains("Alex"));
        // Another value, maybe, makes a kill warn the online op of a config error, and nothing is
        // recorded.
        session.write("settings.yml", SETTINGS + "maybe\n");
        out = session.start("join Steve op", "join Alex", "spawn world 0 0 0", "slay Alex", "stop");
        assertTrue(out.contains("[to Steve] " + PREFIX + "\u00A74 Config error please look at the multislayer settings."));
        assertFalse(session.read("slayers.yml").contains("Alex"));
    }

    @Test
    void playersWithoutThePermissionGetNoperm() throws Exception {
        // Alex has no permissions and is refused all four subcommands; Bob's dragon.use alone
        // allows setspawn.
        String out = session.start("join Alex", "join Bob dragon.use", "as Alex /dragon respawn", "as Alex /dragon setcrystal",
                "as Alex /dragon setspawn", "as Alex /dragon kill", "as Bob /dragon setspawn");
        assertEquals(4, out.split("You do not have permission").length - 1);
        assertTrue(out.contains("[to Bob] " + PREFIX + "\u00A79The dragon spawn is set"));
    }
}
