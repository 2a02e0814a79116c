/*
 * Drives the DragonVault plugin through scripted server sessions and checks its countdown,
 * permissions, rewards and slayer list. Everything lives in one config.yml: the spawn location,
 * alive as a quoted string, timeleft and the slayers. Each test seeds that file, starts a session
 * with commands, and asserts on the output, the player's shown items and balance, and the
 * rewritten file. Calling start again after "stop" reloads it. One test builds its own Session
 * without the Vault flag to show the plugin disabling itself.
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

/** Runs DragonVault (me.neo.dragon.Dragon) in the stand-in server, as a server owner would. */
class DragonVaultTest {
    private static final String PREFIX = "\u00A76[Dragon] ";
    /**
     * Spawn in world, kept in config.yml since this plugin has one file.
     */
    private static final String SPAWN = "Location: {world: world, x: 0, y: 80, z: 0, yaw: 0, pitch: 0}\n";
    @TempDir
    File root;
    private Session session;

    @BeforeEach
    void newSession() {
        // true for the normal runs; only the test expecting the "no vault" error builds a Session
        // with false.
        session = new Session(root, "DragonVault", true);
    }

    @Test
    void startResumesTheCountdownFromTimeleftElseFromRespawntime() throws Exception {
        // With timeleft 30, the countdown resumes from 30: nothing at 29, a dragon at 30, and
        // alive is saved as 'true'.
        session.write("config.yml", "Settings:\n  alive: 'false'\n  timeleft: 30\n" + SPAWN);
        assertFalse(session.start("wait 29").contains("has respawned"));
        assertTrue(session.run("wait 1", "entities world").contains("[entities world] EnderDragon"));
        assertTrue(session.read("config.yml").contains("alive: 'true'"));
        // timeleft 0 is not resumed; the countdown starts again from the full 300.
        session.write("config.yml", "Settings:\n  alive: 'false'\n  timeleft: 0\n" + SPAWN);
        assertFalse(session.start("wait 299").contains("has respawned"));
        assertTrue(session.run("wait 1").contains("[broadcast] " + PREFIX + "\u00A79The dragon \u00A75Ender Dragon \u00A79has respawned!"));
    }

    @Test
    void withoutVaultThePluginLogsAndIsDisabled() throws Exception {
        // The plugin logs a SEVERE line and is disabled, and no exception shows even when a player
        // runs /dragon.
        String out = new Session(root, "DragonVault", false).start("join Steve op", "as Steve /dragon");
        assertTrue(out.contains("[DragonVault] SEVERE: [DragonVault] - Dragon plugin couldnt update due to no vault!"));
        assertTrue(out.contains("plugin is disabled") && !out.contains("Exception"));
    }

    @Test
    void theConsoleIsToldToBeAPlayer() throws Exception {
        assertTrue(session.start("/dragon").contains("[to console] " + PREFIX + "\u00A74Only players can use this command."));
    }

    @Test
    void helpAlsoForAnUnknownSubcommandAndTheVersionLines() throws Exception {
        // The bare command, help and the unknown "fly" all print the help (three setspawn lines).
        // version adds an author line.
        String out = session.start("join Steve", "as Steve /dragon", "as Steve /dragon help", "as Steve /dragon fly",
                "as Steve /dragon version");
        assertEquals(3, out.split("\u00A79/dragon setspawn").length - 1);
        assertTrue(out.contains("[to Steve] \u00A79Version: \u00A761.0\n[to Steve] \u00A79Plugin made by:\u00A76ExampleAuthor"));
    }

    @Test
    void eachManageCommandNeedsItsOwnPermissionAndDragonManage() throws Exception {
        // Alex has the four specific permissions without dragon.manage, and Bob has only
        // dragon.manage, so both are refused each command: 4 × 2 = 8. Carl has manage plus three
        // of them and succeeds.
        String commands = "reload kill setcrystal setspawn";
        String out = session.start("join Alex dragon.reload dragon.kill dragon.crystal dragon.spawn", "join Bob dragon.manage",
                "join Carl dragon.manage dragon.reload dragon.crystal dragon.spawn");
        for (String command : commands.split(" ")) {
            out += session.run("as Alex /dragon " + command, "as Bob /dragon " + command);
        }
        assertEquals(8, out.split("You do not have permission").length - 1);
        out = session.run("tp Carl end 1 2 3", "as Carl /dragon reload", "as Carl /dragon setcrystal", "as Carl /dragon setspawn", "entities end");
        assertTrue(out.contains("The messages are read again.") && out.contains("[entities end] EnderCrystal"));
        assertTrue(out.contains("crystal is placed in world \u00A76end") && out.contains("spawn is set in world \u00A76end"));
        assertTrue(session.read("config.yml").contains("world: end"));
    }

    @Test
    void killKillsTheDragonsOfTheConfiguredWorldAndTheCountdownRespawnsOne() throws Exception {
        session.write("config.yml", SPAWN);
        session.start("join Steve op", "spawn world 0 80 0", "spawn end 0 80 0");
        String out = session.run("as Steve /dragon kill", "entities world", "entities end");
        assertTrue(!out.contains("[entities world]") && out.contains("[entities end] EnderDragon"));
        assertTrue(session.read("config.yml").contains("alive: 'false'"));
        // The first countdown would end at 300, inside these waits, yet nothing respawns. The
        // second kill at 100 restarted it, so the 400th wait brings exactly one dragon.
        assertFalse(session.run("wait 100", "as Steve /dragon kill", "wait 299").contains("has respawned"));
        out = session.run("wait 1", "entities world");
        assertEquals(1, out.split("\\[entities world\\] EnderDragon name=\u00A75Ender Dragon").length - 1);
    }

    @Test
    void onlyDragonsInTheConfiguredWorldGetTheNameAndHealth() throws Exception {
        session.write("config.yml", SPAWN);
        // Only a dragon in the configured world is renamed and raised to 300 health; end's keeps
        // no name and 200.
        String out = session.start("spawn world 0 80 0", "spawn end 0 80 0", "entities world", "entities end");
        assertTrue(out.contains("[entities world] EnderDragon name=\u00A75Ender Dragon health=300.0/300.0"));
        assertTrue(out.contains("[entities end] EnderDragon name=null health=200.0/200.0"));
    }

    @Test
    void aKillInTheConfiguredWorldGivesHeadEggMoneyAndExperienceAndIsBroadcast() throws Exception {
        session.write("config.yml", "Settings:\n  eggchance: 100\n" + SPAWN);
        // eggchance 100 makes the egg certain. The kill in end adds nothing, so both show lines
        // read experience 100 and balance 100.0, counted 2.
        String out = session.start("join Steve", "hold Steve DIAMOND_SWORD", "spawn world 0 80 0", "slay Steve", "show Steve",
                "tp Steve end 0 0 0", "spawn end 0 0 0", "slay Steve", "show Steve");
        assertTrue(out.contains("[broadcast] " + PREFIX + "\u00A76Steve \u00A79killed the dragon using \u00A76Diamond Sword \u00A79!"));
        assertTrue(out.contains("SKULL_ITEM:3 name=\u00A75Dragon Head lore=[\u00A79Taken from the dragon] owner=MHF_EnderDragon"));
        assertTrue(out.contains("DRAGON_EGG:3 name=\u00A75Dragon Egg lore=[\u00A79Laid by the slain dragon]"));
        assertEquals(2, out.split("experience=100 balance=100.0").length - 1);
        assertTrue(session.run("wait 300").contains("has respawned"));
    }

    @Test
    void aFailedDepositSendsNopay() throws Exception {
        // The deposit of -5 fails, so Steve is told the reward could not be paid and his balance
        // stays 0.0.
        session.write("config.yml", "Settings:\n  money: -5\n  giveegg: false\n" + SPAWN);
        String out = session.start("join Steve", "spawn world 0 80 0", "slay Steve", "show Steve");
        assertTrue(out.contains("[to Steve] " + PREFIX + "\u00A74Your reward of \u00A76-5 \u00A74could not be paid."));
        assertTrue(out.contains("balance=0.0"));
    }

    @Test
    void multislayerKeepsTheSlayersUnderSettingsAndTagsThemInChat() throws Exception {
        session.write("config.yml", SPAWN);
        // Each killer is appended under Settings.slayers in config.yml and tagged in chat with a
        // dark red [Slayer].
        session.start("join Steve op", "join Alex", "spawn world 0 0 0", "slay Steve", "spawn world 0 0 0", "slay Alex");
        assertTrue(session.read("config.yml").contains("slayers:\n  - Steve\n  - Alex\n"));
        assertTrue(session.run("chat Alex hi").contains("\u00A74[Slayer] <Alex> hi"));
        // A new start reads the list back to tag Alex, and Carl's kill appends a third name.
        assertTrue(session.start("join Alex", "chat Alex hi", "join Carl", "spawn world 0 0 0", "slay Carl").contains("[Slayer] <Alex>"));
        assertTrue(session.read("config.yml").contains("slayers:\n  - Steve\n  - Alex\n  - Carl\n"));
        // false keeps only the latest killer, Steve; 'off' leaves no slayers key; maybe warns the
        // op.
        session.write("config.yml", "Settings:\n  multislayer: false\n" + SPAWN);
        session.start("join Steve", "join Alex", "spawn world 0 0 0", "slay Alex", "spawn world 0 0 0", "slay Steve");
        assertTrue(session.read("config.yml").contains("slayers:\n  - Steve\n") && !session.read("config.yml").contains("Alex"));
        session.write("config.yml", "Settings:\n  multislayer: 'off'\n" + SPAWN);
        session.start("join Steve", "spawn world 0 0 0", "slay Steve", "stop");
        assertFalse(session.read("config.yml").contains("slayers"));
        session.write("config.yml", "Settings:\n  multislayer: maybe\n" + SPAWN);
        String out = session.start("join Steve op", "spawn world 0 0 0", "slay Steve");
        assertTrue(out.contains("[to Steve] " + PREFIX + "\u00A74Config error please look at the multislayer settings."));
    }

    @Test
    void thePortalIsCreatedOnlyWhenPortalcreateIsTrue() throws Exception {
        assertTrue(session.start("join Steve", "spawn world 0 80 0", "slay Steve", "stop").contains("[portal] created"));
        session.write("config.yml", "Settings:\n  portalcreate: false\n");
        assertTrue(session.start("join Steve", "spawn world 0 80 0", "slay Steve").contains("[portal] cancelled"));
    }

    @Test
    void timeleftIsSavedAtStopAndResumedAtTheNextStart() throws Exception {
        session.write("config.yml", SPAWN);
        // Kill, 100 waits, stop: 300 − 100 = 200 is saved as timeleft, and the next start respawns
        // at the 200th wait, not the 199th.
        session.start("join Steve op", "as Steve /dragon kill", "wait 100", "stop");
        assertTrue(session.read("config.yml").contains("timeleft: 200"));
        assertFalse(session.start("wait 199").contains("has respawned"));
        assertTrue(session.run("wait 1").contains("has respawned"));
    }
}
