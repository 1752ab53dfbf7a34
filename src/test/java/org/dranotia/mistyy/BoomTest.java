/*
 * Tests /boom by feeding text actions to the test server and checking the printed output with
 * assertPrinted. Before each test, Alex joins as an operator and Bob as a plain player, and Alex
 * is placed to aim at the block below him. The tests cover handing out rods, refusals, what each
 * rod does when used, and giveRod called directly.
 */
package org.dranotia.mistyy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BoomTest extends ServerTest {
    @BeforeEach
    void players() {
        // Yaw 0 and pitch 90 make getDirection give (0, -1, 0), so Alex looks straight down at the
        // column under 0.5/64/0.5.
        run("join Alex", "op Alex", "join Bob", "tp Alex 0.5 64 0.5 0 90");
    }

    @Test
    void boomGivesTaggedRodsAndShulkerBoxes() {
        // A count of 2 gives two separate rods in slots 0 and 1, not a stack of two; the nuke
        // shulker then lands in slot 2 holding 27 nuke rods.
        String out = run("cmd Alex boom stab 2", "cmd Alex boom nuke_shulker", "show Alex");
        // The tag key's namespace is the plugin name Mistyy lowercased by NamespacedKey, hence
        // mistyy:boom_type.
        String stabRod = "FISHING_ROD x1 name=\"§cStab Rod\" lore=[Right-click to activate stab, OP only]"
                + " flags=[HIDE_ENCHANTS] damage=63 data={mistyy:boom_type=Stab}";
        assertPrinted(out, "[to Alex] §aGiven 2 Stab rod(s).", "slot 0: " + stabRod, "slot 1: " + stabRod,
                "slot 2: BLUE_SHULKER_BOX x1 name=\"§9§lNuke Shulker Box\" holds={FISHING_ROD x1 name=\"§cNuke Rod\"",
                "data={mistyy:boom_type=Nuke}=27}");
    }

    @Test
    void boomRefusesNonOperatorsAndBadArguments() {
        // Each action should get its own refusal in order: Bob is not an operator, 0 is not
        // positive, x is not a number, laser is not an option, and no arguments gives the usage.
        String out = run("cmd Bob boom stab", "cmd Alex boom stab 0", "cmd Alex boom stab x", "cmd Alex boom laser",
                "cmd Alex boom", "show Alex", "show Bob");
        assertPrinted(out, "[to Bob] Unknown Command", "[to Alex] §cAmount must be a positive number.",
                "[to Alex] §cInvalid amount.", "[to Alex] Invalid option.", "[to Alex] Usage: /boom");
        assertFalse(out.contains("FISHING_ROD"), out);
    }

    @Test
    void stabRodDropsATntColumnAndKillsPlayersNearTheTarget() {
        // Alex's target is 0/63/0, and Bob stands 3 blocks off on both X and Z, close enough to be
        // killed.
        run("cmd Alex boom stab", "tp Bob 3 64 3");
        String out = run("use Alex 0", "entities", "show Alex");
        assertPrinted(out, "[to Alex] §cStab fired at highest block (Y=63).", "[all] §c☠ Bob has fallen...",
                "{TNTPrimed=250}");
        assertFalse(out.contains("FISHING_ROD"), "the rod is used up: " + out);
    }

    @Test
    void nukeRodThrowsTntRingsAndHurtsPlayersNearTheTargetOnceTheFuseIsOut() {
        run("cmd Alex boom nuke", "tp Bob 10 64 10");
        // Bob is 10 blocks off on both X and Z; 100 ticks pass with no death, and the damage lands
        // only on the 101st tick, which the last assertion checks.
        String out = run("use Alex 0", "tick 100", "entities", "show Alex");
        assertPrinted(out, "[to Alex] §cNuke launched!", "{TNTPrimed=600}");
        assertFalse(out.contains("FISHING_ROD") || out.contains("fallen"), out);
        assertPrinted(run("tick 1"), "[all] §c☠ Bob has fallen...");
    }

    @Test
    void aRodInTheHandsOfANonOperatorDoesNothing() {
        run("cmd Alex boom stab");
        Player alex = Bukkit.getPlayer("Alex");
        // Bob gets the very rod Alex received, so only the holder's operator status differs from
        // the stab test.
        Bukkit.getPlayer("Bob").getInventory().addItem(alex.getInventory().getItem(0));
        String out = run("use Bob 0", "entities", "show Bob");
        // No entities spawn (only the two players are counted) and the rod stays in Bob's slot 0.
        assertPrinted(out, "{} and 2 players", "slot 0: FISHING_ROD");
    }

    @Test
    void giveRodGivesOperatorsAPlainRod() {
        Player alex = Bukkit.getPlayer("Alex");
        // giveRod reports true for Bob as well; only the messages and the inventories tell the two
        // apart.
        assertTrue(plugin.getFishingRodManager().giveRod(alex));
        assertTrue(plugin.getFishingRodManager().giveRod(Bukkit.getPlayer("Bob")));
        String out = run("show Alex", "show Bob");
        assertPrinted(out, "[to Alex] You have been given a fishing rod.", "slot 0: FISHING_ROD x1\n",
                "[to Bob] You don't have permission to use this command.");
        // Splitting on FISHING_ROD gives two pieces, so exactly one rod appears in the whole
        // output and Bob got none.
        assertEquals(1, out.split("FISHING_ROD").length - 1, out);
    }
}
