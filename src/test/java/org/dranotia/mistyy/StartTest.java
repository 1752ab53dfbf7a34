/*
 * Checks that enabling writes the default config.yml, and that all four commands answer the
 * console: boom and revive refuse non-players, deathban status reports, and reviveplayer without a
 * name gives its usage.
 */
package org.dranotia.mistyy;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class StartTest extends ServerTest {
    @Test
    void enableSavesTheDefaultConfigAndEveryCommandAnswers() throws Exception {
        String config = Files.readString(dataDir.resolve(Path.of("plugins", "Mistyy", "config.yml")));
        assertTrue(config.contains("Stab_Damage: 150.0") && config.contains("deathBanToggle: false"), config);

        String out = run("cmd console boom stab", "cmd console revive", "cmd console deathban status",
                "cmd console reviveplayer");
        assertTrue(out.contains("[console] Only players can use this command."), out);
        // The "/revive" line after the refusal is usage text, which the server sends when the
        // executor returns false.
        assertTrue(out.contains("[console] §cThis command can only be used by players.\n[console] /revive"), out);
        assertTrue(out.contains("[console] §6Death Ban System: §cDISABLED"), out);
        assertTrue(out.contains("[console] §cUsage: /reviveplayer <player>"), out);
    }
}
