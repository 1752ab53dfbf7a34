/*
 * Tests the revive crafting screen and the Revive Beacon menu by scripting clicks. craftActions
 * gives Alex each item, opens /revive, then moves the items one by one from his hotbar into the
 * nine GRID slots; craft runs that script, waits a tick and shows Alex. The crafted beacon, used
 * from slot 0, opens a paged menu of dead players' heads whose buttons the later tests click by
 * raw slot number.
 */
package org.dranotia.mistyy;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ReviveTest extends ServerTest {
    /**
     * The recipe reads the grid row by row: three diamonds on top, totem, netherite ingot and
     * totem in the middle, and three iron blocks at the bottom.
     */
    private static final String[] RECIPE = {"DIAMOND", "DIAMOND", "DIAMOND", "TOTEM_OF_UNDYING", "NETHERITE_INGOT",
        "TOTEM_OF_UNDYING", "IRON_BLOCK", "IRON_BLOCK", "IRON_BLOCK"};
    /**
     * With nine slots per row, 10, 19 and 28 start three rows at column 1 (counting from 0); for
     * example, 19 = 9 × 2 + 1.
     */
    private static final int[] GRID = {10, 11, 12, 19, 20, 21, 28, 29, 30};

    @BeforeEach
    void players() {
        run("join Alex", "join Bob");
    }

    /** Alex puts the items into the grid one by one: from hotbar slot i (raw 72 + i) to grid slot i. */
    private String craft(String... items) {
        return run(craftActions(items, "tick 1", "show Alex"));
    }

    private static String[] craftActions(String[] items, String... after) {
        List<String> actions = new ArrayList<>();
        for (String item : items) actions.add("give Alex " + item);
        actions.add("cmd Alex revive");
        // Each item takes two clicks: one picks it up from raw 72 + i and one drops it on GRID[i],
        // so nine items end with a pickup from raw 80.
        for (int i = 0; i < items.length; i++) {
            actions.add("click Alex " + (72 + i));
            actions.add("click Alex " + GRID[i]);
        }
        // The caller's actions run only after the grid is full.
        actions.addAll(List.of(after));
        return actions.toArray(new String[0]);
    }

    @Test
    void theRecipeInTheGridCraftsAReviveBeacon() {
        String out = craft(RECIPE);
        assertPrinted(out, "[to Alex] §bYou have crafted a §dRevive Beacon§b!",
                "slot 0: BEACON x1 name=\"§dRevive Beacon\" lore=[§7Right-click to revive a dead player, §cConsumed on use]"
                        + " data={mistyy:revive_beacon=1}");
        // Cuts the output at the last "Alex: " so only the final inventory dump is checked, not
        // the messages before it.
        String alex = out.substring(out.lastIndexOf("Alex: "));
        // The ingredients are used up and no window is left open after crafting.
        assertFalse(alex.contains("DIAMOND") || alex.contains("window"), out);
    }

    @Test
    void aWrongRecipeCraftsNothing() {
        String[] wrong = RECIPE.clone();
        // Index 4 is the grid's centre, GRID[4] = raw 20, where the netherite ingot belongs.
        wrong[4] = "DIAMOND";
        String out = craft(wrong);
        assertPrinted(out, "window slot 20: DIAMOND x1");
        assertFalse(out.contains("BEACON"), out);
    }

    @Test
    void nothingPutIntoTheScreenIsLost() {
        // Bob leaves with a diamond still in the grid; after rejoining, he has it back in slot 0.
        String out = run("give Bob DIAMOND", "cmd Bob revive", "click Bob 72", "click Bob 10", "quit Bob", "join Bob",
                "show Bob");
        assertPrinted(out, "slot 0: DIAMOND x1");

        // Thirty-six STONE gives fill Alex's 36 inventory slots after the craft, so the beacon has
        // no room and is dropped, which entities counts as one Item.
        String[] fill = new String[38];
        Arrays.fill(fill, "give Alex STONE");
        fill[36] = "tick 1";
        fill[37] = "entities";
        assertPrinted(run(craftActions(RECIPE, fill)), "[to Alex] §bYou have crafted", "{Item=1}");
    }

    @Test
    void theScreenKeepsItsPanesButLetsThePlayerTakeFromTheirOwnInventory() {
        // Clicking the help pane at slot 40 and the black pane at slot 0 takes nothing, while raw
        // 72 (Alex's hotbar slot 0) puts the diamond on the cursor.
        String out = run("give Alex DIAMOND", "cmd Alex revive", "click Alex 40", "click Alex 0", "click Alex 72",
                "show Alex");
        assertPrinted(out, "window slot 40: LIGHT_BLUE_STAINED_GLASS_PANE x1 name=\"§7Place items in the grid above\"",
                "window slot 0: BLACK_STAINED_GLASS_PANE", "cursor: DIAMOND x1");
    }

    @Test
    void clickingAHeadRevivesThatPlayerForOneBeacon() {
        craft(RECIPE);
        // Bob and Carl die after the beacon is made, so the menu lists both heads.
        run("die Bob", "join Carl", "die Carl");
        // A head in Alex's own inventory (hotbar slot 1, raw 82) is not a menu entry.
        String out = run("use Alex 0", "show Alex", "give Alex PLAYER_HEAD", "click Alex 82", "click Alex 0", "tick 2",
                "show Bob", "show Alex");
        // Bob's head is at slot 0 and Carl's at slot 1; after Bob is revived and the menu is shown
        // again, Carl's head moves to slot 0.
        assertPrinted(out, "window \"§6Revive Player - Page 1/1\"", "window slot 0: PLAYER_HEAD x1 name=\"§aBob\"",
                "window slot 1: PLAYER_HEAD x1 name=\"§aCarl\"", "[all] §aBob has been revived from the dead!",
                "[to Alex] §bPlayer §aBob §bhas been revived!", "Bob: SURVIVAL health=20.0",
                "at world 0.00/70.00/0.00 alive", "window slot 0: PLAYER_HEAD x1 name=\"§aCarl\"");
        assertFalse(out.substring(out.lastIndexOf("Alex: ")).contains("BEACON"), "the beacon is used up: " + out);
        // Clicking a head again, now without a beacon, is refused.
        assertPrinted(run("click Alex 0"), "[to Alex] §cYou don't have a Revive Beacon!");
    }

    @Test
    void aBeaconWithNobodyDeadOpensNoMenu() {
        craft(RECIPE);
        assertPrinted(run("use Alex 0"), "[to Alex] §cNo dead players to revive.");
    }

    @Test
    void theMenuButtonsPageSearchAndHelp() {
        craft(RECIPE);
        // Players P10 to P55 (46 in all) die; page 1 shows 45 heads in slots 0 to 44, so page 2
        // holds only P55.
        for (int i = 10; i < 56; i++) run("join P" + i, "die P" + i);
        // Slot 50 is next page and 45 is previous page; each is clicked twice to reach the
        // last-page and first-page refusals.
        String out = run("use Alex 0", "click Alex 50", "show Alex", "click Alex 50", "click Alex 45", "click Alex 45");
        assertPrinted(out, "window \"§6Revive Player - Page 2/2\"", "window slot 0: PLAYER_HEAD x1 name=\"§aP55\"",
                "[to Alex] §cYou are already on the last page!", "[to Alex] §cYou are already on the first page!");

        // Slot 46 starts a search, and the next chat line is taken as the query instead of being
        // broadcast, so no "<Alex>" line may appear.
        out = run("click Alex 46", "chat Alex p2", "tick 1", "show Alex");
        // "p2" matches P20 to P29 despite the case difference: ten heads in slots 0 to 9 and none
        // in slot 10.
        assertPrinted(out, "[to Alex] §eType the player name to search for in chat:", "[to Alex] §aSearching for: §fp2",
                "window \"§6Revive Player - Page 1/1\"", "window slot 9: PLAYER_HEAD x1 name=\"§aP29\"",
                "window slot 46: PAPER x1 name=\"§e\uD83D\uDD0D Search: §fp2\"");
        assertFalse(out.contains("<Alex>") || out.contains("window slot 10: PLAYER_HEAD"), out);

        out = run("click Alex 46", "chat Alex nobody", "tick 1", "show Alex");
        // A query with no match keeps the full list, back to Page 1/2.
        assertPrinted(out, "[to Alex] §cNo players found matching 'nobody'", "window \"§6Revive Player - Page 1/2\"");

        // Slot 47 clears the search, 48 refreshes, 52 sorts, 53 shows help and 51 closes the menu.
        out = run("click Alex 47", "click Alex 48", "click Alex 52", "click Alex 53", "click Alex 51", "show Alex");
        assertPrinted(out, "[to Alex] §aSearch cleared!", "[to Alex] §aList refreshed!", "[to Alex] §aList sorted!",
                "[to Alex] §6===== Revive Help =====", "[to Alex] §cMenu closed!");
        assertFalse(out.substring(out.indexOf("Menu closed")).contains("window"), out);
    }
}
