/*
 * Drives the DragonSlayer plugin through scripted server sessions and checks what a server owner
 * would see. Each test seeds YAML files in a temporary folder, feeds commands to Session.start and
 * then Session.run on the same running server, and asserts on the returned output text and on the
 * files the plugin leaves. Calling start again after "stop" reloads everything from disk, which is
 * how persistence is checked. Output lines carry tags such as "[to Steve]", "[broadcast]" or
 * "[entities world]".
 */
package me.neo.Dragon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Session;

/** Runs DragonSlayer in the stand-in server, as a server owner would. */
class DragonSlayerTest {
    /**
     * Prefix of the plugin's own messages and of a slayer's chat name: the section sign plus '6',
     * the gold colour code.
     */
    private static final String PREFIX = "\u00A76[DragonSlayer] ";
    @TempDir
    File root;
    private Session session;

    /**
     * A fresh Session per test, over JUnit's fresh temporary folder, keeps files and plugin state
     * from leaking between tests.
     */
    @BeforeEach
    void newSession() {
        session = new Session(root, "DragonSlayer", false);
    }

    @Test
    void startWritesTheFilesUpdatesAnOlderConfigAndRestartsTheTimerOfADeadDragon() throws Exception {
        // An old config holding only color1, plus a dead dragon, lets one start show both the
        // config upgrade and the resumed timer.
        session.write("config.yml", "Settings:\n  color1: '&6'\n");
        session.write("settings.yml", "Settings:\n  alive: false\nLocation: {world: world, x: 0, y: 80, z: 0, yaw: 0, pitch: 0}\n");
        // The respawn comes at the 300th wait: nothing after 299, and one more wait spawns a
        // dragon with the configured name and health.
        assertFalse(session.start("wait 299").contains("has respawned"));
        assertTrue(session.run("wait 1", "entities world").contains("EnderDragon name=\u00A75Ender Dragon health=300.0/300.0"));
        String config = session.read("config.yml");
        // The upgraded config has the new version and killedDragon key, and color1 is gone.
        assertTrue(config.contains("configVersion: 1.1") && config.contains("killedDragon:") && !config.contains("color1"));
        assertTrue(session.file("slayers.yml").exists());
    }

    @Test
    void helpAndVersion() throws Exception {
        String out = session.start("join Steve", "as Steve /dragon", "as Steve /dragon version");
        assertTrue(out.contains("[to Steve] \u00A79/dragon kill \u00A76- kills the dragon in the spawn world"));
        assertTrue(out.contains("[to Steve] \u00A79Version: \u00A761.0"));
    }

    @Test
    void setspawnSavesThePlayersLocation() throws Exception {
        // Steve stands in end at 5, 70, -3, so the saved spawn names that world, with the
        // coordinates written as doubles (5.0, -3.0).
        String out = session.start("join Steve op", "tp Steve end 5 70 -3", "as Steve /dragon setspawn");
        assertTrue(out.contains("[to Steve] " + PREFIX + "\u00A79The dragon spawn is set in world \u00A76end\u00A79."));
        String settings = session.read("settings.yml");
        assertTrue(settings.contains("world: end") && settings.contains("x: 5.0") && settings.contains("z: -3.0"));
    }

    @Test
    void respawnAnswersAliveTellsTheOpThatNoSpawnIsSetAndSpawnsAtTheSpawn() throws Exception {
        // While the dragon lives, respawn only says so. After Steve kills it, with no spawn set,
        // the op is told. After setspawn in end, the respawn is broadcast and the dragon appears
        // there.
        assertTrue(session.start("join Steve op", "as Steve /dragon respawn").contains("The dragon is still alive."));
        session.run("spawn world 0 80 0", "slay Steve");
        assertTrue(session.run("as Steve /dragon respawn").contains("[to Steve] " + PREFIX + "\u00A74No dragon spawn is set"));
        String out = session.run("tp Steve end 0 70 0", "as Steve /dragon setspawn", "as Steve /dragon respawn", "entities end");
        assertTrue(out.contains("[broadcast] " + PREFIX + "\u00A79The dragon \u00A75Ender Dragon \u00A79has respawned!"));
        assertTrue(out.contains("[entities end] EnderDragon"));
    }

    @Test
    void respawnAndKillAnswerNottrueWhenRespawningIsOff() throws Exception {
        session.write("config.yml", "Settings:\n  respawnDragon: false\n");
        session.write("settings.yml", "Settings:\n  alive: false\n");
        String out = session.start("join Steve op", "as Steve /dragon respawn", "as Steve /dragon kill");
        // Splitting on the phrase gives one more piece than it occurs, so length minus one counts
        // the answers: two, one per command.
        assertEquals(2, out.split("Respawning the dragon is turned off").length - 1);
    }

    @Test
    void killKillsTheDragonsOfTheSpawnWorldOnlyAndTheTimerRespawnsOne() throws Exception {
        session.start("join Steve op", "as Steve /dragon setspawn", "spawn world 0 80 0", "spawn world 9 80 9", "spawn end 0 80 0");
        // Kill is run from world and again after teleporting to end, yet only world's dragons go,
        // so kill follows the saved spawn world, not the player's.
        String out = session.run("as Steve /dragon kill", "entities world", "tp Steve end 0 0 0", "as Steve /dragon kill", "entities end");
        assertTrue(out.contains("The dragon has been killed.") && !out.contains("[entities world]"));
        assertTrue(out.contains("[entities end] EnderDragon"));
        assertTrue(session.read("settings.yml").contains("alive: false"));
        // The kill starts the 300-wait timer: nothing after 299, a dragon in world after the
        // 300th.
        assertFalse(session.run("wait 299").contains("has respawned"));
        assertTrue(session.run("wait 1", "entities world").contains("[entities world] EnderDragon"));
    }

    @Test
    void aSpawnedDragonGetsTheConfiguredNameAndHealth() throws Exception {
        assertTrue(session.start("spawn world 0 80 0", "entities world")
                .contains("[entities world] EnderDragon name=\u00A75Ender Dragon health=300.0/300.0"));
    }

    @Test
    void thePortalIsCancelledOnlyWhenSettingsSaySo() throws Exception {
        // By default the death makes a portal. Stop ends that run, so the next start reads portal:
        // false and cancels it.
        assertTrue(session.start("join Steve", "spawn world 0 80 0", "slay Steve", "stop").contains("[portal] created"));
        session.write("settings.yml", "Settings:\n  portal: false\n");
        assertTrue(session.start("join Steve", "spawn world 0 80 0", "slay Steve").contains("[portal] cancelled"));
    }

    @Test
    void aKillByAPlayerGivesTheSkullBroadcastsKillerAndWeaponAndStartsTheTimer() throws Exception {
        session.start("join Steve op", "as Steve /dragon setspawn", "hold Steve DIAMOND_SWORD", "spawn world 0 80 0");
        String out = session.run("slay Steve", "show Steve");
        assertTrue(out.contains("[broadcast] \u00A76Steve \u00A79killed the dragon using \u00A76Diamond_Sword_ \u00A79and got its head"));
        assertTrue(out.contains("SKULL_ITEM:3 name=\u00A75Dragon Head lore=[\u00A79Taken from the dragon] owner=MHF_EnderDragon"));
        assertTrue(session.read("settings.yml").contains("alive: false"));
        assertTrue(session.run("wait 300").contains("has respawned"));
    }

    @Test
    void theWeaponIsNamedByItsDisplayNameElseTheFist() throws Exception {
        // A held item with a display name is shown by that name; holding AIR shows "their fist".
        session.start("join Steve", "hold Steve BOW Dragonbane", "spawn world 0 80 0");
        assertTrue(session.run("slay Steve").contains("using \u00A76Dragonbane_ "));
        assertTrue(session.run("hold Steve AIR", "spawn world 0 80 0", "slay Steve").contains("using \u00A76their fist_ "));
    }

    @Test
    void slayersAreTaggedInChatKeptAsMultislayerSaysAndSavedAtStop() throws Exception {
        session.start("join Steve", "join Alex", "spawn world 0 0 0", "slay Steve", "spawn world 0 0 0", "slay Alex",
                "spawn world 0 0 0", "slay Steve");
        assertTrue(session.run("chat Steve hi").contains(PREFIX + "<Steve> hi"));
        session.run("stop");
        // After stop, the saved list begins with Steve then Alex, in the order of their first
        // kills.
        assertTrue(session.read("slayers.yml").contains("slayers:\n  - Steve\n  - Alex\n"));
        // With multislayer false, the saved list still tags Alex at start, but Steve's kill leaves
        // only Steve tagged.
        session.write("settings.yml", "Settings:\n  multislayer: false\n");
        assertTrue(session.start("join Steve", "join Alex", "chat Alex yo").contains(PREFIX + "<Alex> yo"));
        String out = session.run("spawn world 0 0 0", "slay Steve", "chat Alex yo", "chat Steve hi");
        assertTrue(out.contains("\n<Alex> yo") && out.contains(PREFIX + "<Steve> hi"));
    }

    @Test
    void playersWithoutThePermissionGetNopermAndTheConsoleNoAnswer() throws Exception {
        // Alex holds only dragon.setspawn, so respawn and kill are refused (two refusals) and
        // setspawn works. The console's /dragon respawn gets no reply.
        String out = session.start("join Alex dragon.setspawn", "as Alex /dragon respawn", "as Alex /dragon kill",
                "as Alex /dragon setspawn", "/dragon respawn");
        assertEquals(2, out.split("You do not have permission").length - 1);
        assertTrue(out.contains("spawn is set in world"));
        assertFalse(out.contains("[to console]"));
    }
}
