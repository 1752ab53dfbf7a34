/*
 * Covers deaths, the respawn reset, the death ban and /reviveplayer by driving the test server
 * with text actions, then reading the printed output, config.yml on disk and DeadManager's dead
 * set. Before each test, Alex joins as an operator and Bob as a plain player. Tests that change
 * config.yml edit the file with a regex and then call reloadAndRegisterConfig, so the next action
 * sees the edited values.
 */
package org.dranotia.mistyy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DeathTest extends ServerTest {
    @BeforeEach
    void players() {
        run("join Alex", "op Alex", "join Bob");
    }

    @Test
    void aDeathClearsTheInventoryAndARespawnResetsThePlayerAtTheReviveSpawn() {
        String out = run("give Bob DIAMOND", "die Bob", "show Bob");
        // Dying leaves Bob in SURVIVAL with zero health, and only his name goes into the dead set.
        assertPrinted(out, "[all] §c☠ Bob has fallen...", "Bob: SURVIVAL health=0.0");
        assertFalse(out.contains("DIAMOND"), out);
        assertEquals(Set.of("Bob"), plugin.getDeadManager().getDeadPlayers());

        out = run("respawn Bob", "show Bob");
        // Right after respawning, Bob stands at the revive-spawn point from the default config,
        // 0/70/0.
        assertPrinted(out, "at world 0.00/70.00/0.00 alive");
        assertFalse(out.contains("revived to Survival"), "the reset waits a tick: " + out);
        // One tick later health, food and saturation are back at 20, 20 and 10.
        assertPrinted(run("tick 1", "show Bob"), "[to Bob] §aYou have been revived to Survival mode!",
                "Bob: SURVIVAL health=20.0 food=20 saturation=10.0");
    }

    @Test
    void theDeathMessageComesFromConfigYml() throws Exception {
        Path config = dataDir.resolve(Path.of("plugins", "Mistyy", "config.yml"));
        // Only the first death-message line is replaced; %player% becomes the name, so the
        // broadcast reads "Bob fell".
        Files.writeString(config, Files.readString(config).replaceFirst("death-message: .*", "death-message: '%player% fell'"));
        plugin.reloadAndRegisterConfig();
        assertPrinted(run("die Bob"), "[all] Bob fell");
    }

    @Test
    void withoutAReviveSpawnSectionARespawnGoesToTheWorldSpawnPlusTheOffset() throws Exception {
        Path config = dataDir.resolve(Path.of("plugins", "Mistyy", "config.yml"));
        // (?s) lets .*? span lines, so this cuts from revive-spawn: through the first "pitch: 0.0"
        // line and expects pitch to be the section's last key.
        Files.writeString(config, Files.readString(config).replaceFirst("(?s)revive-spawn:.*?pitch: 0.0\n", ""));
        plugin.reloadAndRegisterConfig();
        // Without the section, the respawn point is the world spawn plus the plugin's offset, as
        // the test name says.
        assertPrinted(run("die Bob", "respawn Bob", "show Bob"), "at world 0.50/134.00/0.50");
    }

    @Test
    void withTheDeathBanOnADeathBansAndKicksUntilUnbanned() throws Exception {
        // Toggling first makes Bob's death happen with bans on; his rejoin then shows the refusal.
        String out = run("cmd Alex deathban toggle", "die Bob", "join Bob", "cmd Alex deathban status",
                "cmd Alex deathban list");
        // The toggle is written to config.yml at once, not only kept in memory.
        assertTrue(Files.readString(dataDir.resolve(Path.of("plugins", "Mistyy", "config.yml")))
                .contains("deathBanToggle: true"));
        assertPrinted(out, "[to Alex] §aDeath ban system enabled",
                "[kicked Bob] §cYou have been banned for dying!", "[all] §cBob has been banned for dying!",
                "[refused Bob] §cYou died and death bans are enabled!", "[to Alex] §7Banned players: §e1",
                "[to Alex] §7- §c" + UUID.nameUUIDFromBytes("OfflinePlayer:Bob".getBytes()));

        out = run("cmd Alex deathban unban Bob", "cmd Alex deathban list", "join Bob");
        assertPrinted(out, "[all] §aBob has been unbanned!", "[to Alex] §aPlayer Bob has been unbanned!",
                "[to Alex] §7No players are currently banned.");
        // After the unban, Bob's rejoin must not be refused.
        assertFalse(out.contains("refused"), out);
    }

    @Test
    void deathbanIsForAdminsAndExplainsItself() {
        // deathban with no subcommand prints help lines, and unban without a name prints its own
        // usage.
        String out = run("cmd Bob deathban toggle", "cmd Alex deathban", "cmd Alex deathban unban",
                "cmd Alex deathban status");
        assertPrinted(out, "[to Bob] §cYou don't have permission to use this command!",
                "[to Alex] §7/deathban toggle §8- §fToggle death ban system", "[to Alex] §cUsage: /deathban unban <player>",
                "[to Alex] §6Death Ban System: §cDISABLED");
    }

    @Test
    void reviveplayerBringsADeadPlayerBack() {
        // Al dies and then leaves, so the revive runs for an offline player and only Alex's
        // confirmation appears.
        String out = run("join Al", "die Al", "quit Al", "cmd Alex reviveplayer Al");
        assertPrinted(out, "[to Alex] §aPlayer Al has been revived!");
        assertFalse(out.contains("[to Alex] §aYou have been revived"), "Alex is not Al: " + out);

        // Bob is online, so the revive is broadcast and, after one tick, he is back in SURVIVAL at
        // full health at the revive spawn.
        out = run("die Bob", "cmd Alex reviveplayer Bob", "tick 1", "show Bob");
        assertPrinted(out, "[to Alex] §aPlayer Bob has been revived!", "[all] §aBob has been revived from the dead!",
                "Bob: SURVIVAL health=20.0", "at world 0.00/70.00/0.00 alive");
        assertTrue(plugin.getDeadManager().getDeadPlayers().isEmpty());
    }

    @Test
    void reviveplayerRefusesTheLivingNonAdminsAndNoName() {
        // Bob is alive, Bob lacks mistyy.admin, and the last call gives no name; each gets its own
        // refusal.
        String out = run("cmd Alex reviveplayer Bob", "cmd Bob reviveplayer Alex", "cmd Alex reviveplayer");
        assertPrinted(out, "[to Alex] §cBob is not dead!", "[to Bob] §cYou don't have permission to use this command!",
                "[to Alex] §cUsage: /reviveplayer <player>");
        assertFalse(out.contains("revived"), out);
    }

    @Test
    void cleanupDeadPlayersForgetsThoseWhoLeft() {
        // Bob and Al died and then left, while Carl died and stayed, so only Carl survives the
        // cleanup.
        run("die Bob", "quit Bob", "join Al", "die Al", "quit Al", "join Carl", "die Carl");
        plugin.getDeadManager().cleanupDeadPlayers();
        assertEquals(Set.of("Carl"), plugin.getDeadManager().getDeadPlayers());
    }
}
