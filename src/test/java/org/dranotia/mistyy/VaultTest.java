/*
 * Checks the block sweep: vaults and chests tagged VaultType=trial near Alex, including one at
 * Y=-60, are still there after 1200 ticks and turn to air on tick 1201; a plain chest stays.
 */
package org.dranotia.mistyy;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class VaultTest extends ServerTest {
    @Test
    void vaultsAndMarkedChestsNearAPlayerTurnToAirEveryMinute() {
        run("join Alex", "block 5 64 5 VAULT", "block 6 64 6 CHEST VaultType=trial", "block 7 64 7 CHEST",
                "block 5 -60 5 VAULT");
        String out = run("tick 1200", "show 5 64 5");
        assertPrinted(out, "block 5 64 5: VAULT");
        out = run("tick 1", "show 5 64 5", "show 6 64 6", "show 7 64 7", "show 5 -60 5");
        assertPrinted(out, "block 5 64 5: AIR", "block 5 -60 5: AIR", "block 6 64 6: AIR", "block 7 64 7: CHEST\n");
        assertFalse(out.contains("VAULT"), out);
    }
}
