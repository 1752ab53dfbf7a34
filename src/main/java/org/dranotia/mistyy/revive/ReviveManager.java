/*
 * Lets players craft a tagged beacon in a 45-slot chest by laying out a fixed 3x3 pattern, then
 * right-click that beacon to open a paged, searchable 54-slot menu of dead player names from
 * DeadManager and spend one beacon to revive a chosen name. Both menus are recognised only by
 * their titles, so the click and close handlers match on title text. Crafting is checked one tick
 * after each click. Per-player search state lives in playerSearchQuery. A chat search sets a
 * marker there, which the async chat handler turns into a query before it reopens the menu on the
 * main thread.
 */
package org.dranotia.mistyy.revive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.dranotia.mistyy.dead.DeadManager;

public class ReviveManager implements Listener {

    private final JavaPlugin plugin;
    private final DeadManager deadManager;
    /**
     * Crafted beacons carry this key in their persistent data. The right-click handler and
     * removeReviveBeacon recognise a revive beacon only by this key, not by its name or material.
     */
    private final NamespacedKey reviveKey;
    /**
     * Holds a player's active search text, or the marker "SEARCH_MODE" while the plugin waits for
     * that player to type a search in chat. The chat event writes it off the main thread.
     */
    private final Map<UUID, String> playerSearchQuery = new ConcurrentHashMap<>();
    /**
     * Only main-thread code touches this plain HashMap, including the tasks the chat handler
     * schedules, unlike playerSearchQuery.
     */
    private final Map<UUID, Integer> playerCurrentPage = new HashMap<>();
    /**
     * One page fills the top five rows (slots 0-44) of the 54-slot menu, and the bottom row 45-53
     * holds the controls. onDeadPlayerClick uses this value as the boundary between heads and
     * controls.
     */
    private final int ITEMS_PER_PAGE = 45;

    public ReviveManager(JavaPlugin plugin, DeadManager deadManager) {
        this.plugin = plugin;
        this.deadManager = deadManager;
        this.reviveKey = new NamespacedKey(plugin, "revive_beacon");
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    public void shutdown() {
    }

    /**
     * Builds a 5-row chest of black panes, empties the nine grid slots and puts labels in slots 4
     * and 40. The title text "Revive Crafting" is what onInventoryClick and onInventoryClose
     * match, so renaming it disables both.
     */
    public void openReviveInventory(Player player) {
        Inventory inv = Bukkit.createInventory(player, 45, "§6Revive Crafting");

        createFillerItem();
        ItemStack border = createBorderItem();

        // Fill entire chest with borders
        for (int i = 0; i < 45; i++) {
            // Each slot gets its own copy of the border stack.
            inv.setItem(i, border.clone());
        }

        // Empty 3x3 grid for crafting
        int[] gridSlots = {10, 11, 12, 19, 20, 21, 28, 29, 30};
        // Grid slots are columns 1-3 of rows 1-3, using row*9+col. For example, 20 is row 2,
        // column 2, the centre. The same nine numbers are repeated in onInventoryClick,
        // checkRecipe and onInventoryClose and must stay in step.
        for (int slot : gridSlots) {
            inv.setItem(slot, null);
        }

        // Add labels
        ItemStack topLabel = createLabelItem("§6=== Crafting Grid ===");
        inv.setItem(4, topLabel);

        ItemStack bottomLabel = createLabelItem("§7Place items in the grid above");
        inv.setItem(40, bottomLabel);

        player.openInventory(inv);
        player.sendMessage("§aPlace the items in the 3x3 crafting grid!");
        player.sendMessage("§7Recipe: §bDiamond Top Row, §6Totems Sides, §cNetherite Middle, §fIron Bottom Row");
    }

    private ItemStack createFillerItem() {
        ItemStack item = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(" ");
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createBorderItem() {
        ItemStack item = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(" ");
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Labels sit outside the grid, so clicks on them are cancelled the same way as clicks on the
     * border panes.
     */
    private ItemStack createLabelItem(String text) {
        ItemStack item = new ItemStack(Material.LIGHT_BLUE_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(text);
            item.setItemMeta(meta);
        }
        return item;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!e.getView().getTitle().contains("Revive Crafting")) return;
        if (e.getWhoClicked() == null) return;

        // Raw slots 0-44 are the crafting chest; 45 and above are the clicking player's own
        // inventory.
        int slot = e.getRawSlot();
        int[] gridSlots = {10, 11, 12, 19, 20, 21, 28, 29, 30};
        boolean isGridSlot = false;
        for (int gridSlot : gridSlots) {
            if (slot == gridSlot) {
                isGridSlot = true;
                break;
            }
        }

        // Clicks in the chest outside the grid are cancelled, while grid slots and the player's
        // inventory stay usable so ingredients can be moved in. For example, raw slot 4 (label) is
        // blocked, while 20 (centre) and 50 (own inventory) go through.
        if (!isGridSlot && slot < 45) {
            e.setCancelled(true);
            return;
        }

        // The check runs one tick later because the clicked stack has not moved yet while the
        // event is handled. The view's top inventory is read again at that point.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            checkRecipe((Player) e.getWhoClicked(), e.getView().getTopInventory());
        }, 1L);
    }

    /**
     * Reads the grid in row-major order, logs each slot, and requires exactly one material per
     * slot. Extra items in a stack are ignored for matching but are cleared with the rest. For
     * example, 64 diamonds in the top-left still yield a single beacon.
     */
    private void checkRecipe(Player player, Inventory inv) {
        int[] gridSlots = {10, 11, 12, 19, 20, 21, 28, 29, 30};
        ItemStack[] gridItems = new ItemStack[9];

        for (int i = 0; i < 9; i++) {
            gridItems[i] = inv.getItem(gridSlots[i]);
        }

        plugin.getLogger().info("=== Checking Recipe for " + player.getName() + " ===");

        // Labels follow the same row-major order as gridItems, so index 4 ("C") is slot 20.
        String[] positions = {"TL", "TM", "TR", "ML", "C", "MR", "BL", "BM", "BR"};
        for (int i = 0; i < 9; i++) {
            String itemName = (gridItems[i] == null || gridItems[i].getType() == Material.AIR)
                    ? "EMPTY" : gridItems[i].getType().toString();
            plugin.getLogger().info("Slot " + positions[i] + ": " + itemName);
        }

        // The pattern is three diamonds across the top, a totem on each side of a netherite ingot,
        // and three iron blocks across the bottom. Every one of the nine positions must match.
        boolean valid =
                is(gridItems[0], Material.DIAMOND)           // Top Left
                        && is(gridItems[1], Material.DIAMOND) // Top Middle
                        && is(gridItems[2], Material.DIAMOND) // Top Right
                        && is(gridItems[3], Material.TOTEM_OF_UNDYING)     // Middle Left
                        && is(gridItems[4], Material.NETHERITE_INGOT) // Middle Center
                        && is(gridItems[5], Material.TOTEM_OF_UNDYING)     // Middle Right
                        && is(gridItems[6], Material.IRON_BLOCK)      // Bottom Left
                        && is(gridItems[7], Material.IRON_BLOCK)      // Bottom Middle
                        && is(gridItems[8], Material.IRON_BLOCK);     // Bottom Right

        plugin.getLogger().info("Recipe valid: " + valid);

        // An incomplete or wrong grid changes nothing; the next click checks again.
        if (!valid) return;

        // The grid is emptied before closeInventory below. The close handler then finds no items
        // to hand back and so cannot return the ingredients.
        for (int slot : gridSlots) {
            inv.setItem(slot, null);
        }

        ItemStack beacon = createReviveBeacon();
        // A beacon that does not fit in the inventory is dropped at the player's feet.
        player.getInventory().addItem(beacon).values().forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));

        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1.5f);
        player.sendMessage("§bYou have crafted a §dRevive Beacon§b!");
        player.sendMessage("§7Right-click the beacon to use it!");
        player.closeInventory();

        plugin.getLogger().info(player.getName() + " successfully crafted a Revive Beacon!");
    }

    /**
     * A null stack, an air stack or a different material fails the match.
     */
    private boolean is(ItemStack item, Material material) {
        return item != null && item.getType() == material && item.getAmount() >= 1;
    }

    /**
     * If the item has no meta, a plain beacon without the key is returned, and the interact
     * handler will not treat it as a revive beacon.
     */
    private ItemStack createReviveBeacon() {
        ItemStack item = new ItemStack(Material.BEACON);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        meta.setDisplayName("§dRevive Beacon");
        meta.setLore(Arrays.asList(
                "§7Right-click to revive a dead player",
                "§cConsumed on use"
        ));

        // Only the key's presence is ever checked; the stored byte value is never read.
        meta.getPersistentDataContainer().set(reviveKey, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent e) {
        // Only right-clicks count, whether in the air or on a block.
        if (e.getAction() != Action.RIGHT_CLICK_AIR && e.getAction() != Action.RIGHT_CLICK_BLOCK)
            return;
        if (e.getItem() == null) return;
        if (!e.getItem().hasItemMeta()) return;
        if (!e.getItem().getItemMeta().getPersistentDataContainer().has(reviveKey, PersistentDataType.BYTE)) return;

        plugin.getLogger().info(e.getPlayer().getName() + " is using a Revive Beacon!");

        // Clear any previous search
        playerSearchQuery.remove(e.getPlayer().getUniqueId());
        // Each use starts from a clean state: no search and no remembered page.
        playerCurrentPage.remove(e.getPlayer().getUniqueId());

        // Opening the menu does not use up the beacon; one is taken only when a head is clicked.
        openDeadPlayerMenu(e.getPlayer(), 0, "");
        // Cancelling stops the beacon from being placed as a block when the player right-clicks a
        // block.
        e.setCancelled(true);
    }

    /**
     * Filters and sorts the dead names, clamps the page, records the player's page and query, and
     * opens a 54-slot menu. Its title holds "Page n/total", which handleControlClick parses back.
     */
    private void openDeadPlayerMenu(Player player, int page, String searchQuery) {
        Set<String> deadPlayers = deadManager.getDeadPlayers();

        // With nobody dead, no menu opens and the stored page and query are left untouched.
        if (deadPlayers.isEmpty()) {
            player.sendMessage("§cNo dead players to revive.");
            return;
        }

        // Filter players based on search
        List<String> filteredPlayers;
        // Copies the set before sorting so DeadManager's set itself is not reordered.
        if (searchQuery.isEmpty()) {
            filteredPlayers = new ArrayList<>(deadPlayers);
            Collections.sort(filteredPlayers);
        } else {
            // Matching is a case-insensitive substring test. For example, "ste" matches "Steve"
            // and "JSTEP".
            String searchLower = searchQuery.toLowerCase();
            filteredPlayers = deadPlayers.stream()
                    .filter(name -> name.toLowerCase().contains(searchLower))
                    .sorted()
                    .collect(Collectors.toList());
        }

        if (filteredPlayers.isEmpty()) {
            // When nothing matches, the full list is opened instead. That call passes an empty
            // query, so as long as the dead set is still non-empty the recursion ends one level
            // down.
            player.sendMessage("§cNo players found matching '" + searchQuery + "'");
            // Open menu with all players
            openDeadPlayerMenu(player, 0, "");
            return;
        }

        // Calculate pagination
        int totalPages = (int) Math.ceil((double) filteredPlayers.size() / ITEMS_PER_PAGE);
        if (page < 0) page = 0;
        if (page >= totalPages) page = totalPages - 1;

        playerCurrentPage.put(player.getUniqueId(), page);
        // An empty query removes any stored search, including the "SEARCH_MODE" marker. Control
        // clicks afterwards then see no filter.
        if (!searchQuery.isEmpty()) {
            playerSearchQuery.put(player.getUniqueId(), searchQuery);
        } else {
            playerSearchQuery.remove(player.getUniqueId());
        }

        // Create inventory with pagination info in title
        Inventory inv = Bukkit.createInventory(player, 54,
                "§6Revive Player - Page " + (page + 1) + "/" + totalPages);

        // For page index 1 of 46 names, start is 45 and end is 46, so one head lands in slot 0.
        int startIndex = page * ITEMS_PER_PAGE;
        int endIndex = Math.min(startIndex + ITEMS_PER_PAGE, filteredPlayers.size());

        // Slots restart at 0 on each page, so heads always fill from the top-left.
        int slot = 0;
        for (int i = startIndex; i < endIndex; i++) {
            String name = filteredPlayers.get(i);
            ItemStack skull = createPlayerHead(name);
            inv.setItem(slot++, skull);
        }

        // Add control items
        addControlItems(inv, page, totalPages, searchQuery, filteredPlayers.size());

        player.openInventory(inv);
    }

    /**
     * The display name is "§a" plus the name, and onDeadPlayerClick strips "§a" to get the name
     * back. The prefix here and the strip there must stay in step.
     */
    private ItemStack createPlayerHead(String name) {
        ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = skull.getItemMeta();
        if (meta == null) return skull;

        meta.setDisplayName("§a" + name);
        List<String> lore = new ArrayList<>();
        lore.add("§7Click to revive this player");
        lore.add("§7Status: §cDead");
        meta.setLore(lore);

        skull.setItemMeta(meta);
        return skull;
    }

    /**
     * Fills all nine bottom-row slots on every page, even "previous" on the first page. Clicks are
     * dispatched by slot number in handleControlClick, not by item type. totalPlayers is the
     * filtered count.
     */
    private void addControlItems(Inventory inv, int currentPage, int totalPages, String searchQuery, int totalPlayers) {
        // Previous page button (Slot 45)
        ItemStack prevPage = new ItemStack(Material.RED_STAINED_GLASS_PANE);
        ItemMeta prevMeta = prevPage.getItemMeta();
        if (prevMeta != null) {
            prevMeta.setDisplayName("§c◀ Previous Page");
            prevPage.setItemMeta(prevMeta);
        }
        inv.setItem(45, prevPage);

        // Search button (Slot 46)
        ItemStack searchItem = new ItemStack(Material.PAPER);
        ItemMeta searchMeta = searchItem.getItemMeta();
        if (searchMeta != null) {
            // With an active search, the button shows the query and its match count instead of the
            // plain prompt.
            if (searchQuery.isEmpty()) {
                searchMeta.setDisplayName("§e🔍 Search Players");
                searchMeta.setLore(Collections.singletonList("§7Click to search for a player"));
            } else {
                searchMeta.setDisplayName("§e🔍 Search: §f" + searchQuery);
                searchMeta.setLore(Arrays.asList(
                        "§7Click to change search",
                        "§7Results: §a" + totalPlayers + " §7players found"
                ));
            }
            searchItem.setItemMeta(searchMeta);
        }
        inv.setItem(46, searchItem);

        // Clear search button (Slot 47)
        ItemStack clearSearch = new ItemStack(Material.BARRIER);
        ItemMeta clearMeta = clearSearch.getItemMeta();
        if (clearMeta != null) {
            clearMeta.setDisplayName("§c✖ Clear Search");
            clearSearch.setItemMeta(clearMeta);
        }
        inv.setItem(47, clearSearch);

        // Refresh button (Slot 48)
        ItemStack refresh = new ItemStack(Material.NETHER_STAR);
        ItemMeta refreshMeta = refresh.getItemMeta();
        if (refreshMeta != null) {
            refreshMeta.setDisplayName("§a🔄 Refresh List");
            refreshMeta.setLore(Collections.singletonList("§7Update the dead players list"));
            refresh.setItemMeta(refreshMeta);
        }
        inv.setItem(48, refresh);

        // Page info (Slot 49)
        ItemStack pageInfo = new ItemStack(Material.BOOK);
        ItemMeta pageMeta = pageInfo.getItemMeta();
        if (pageMeta != null) {
            pageMeta.setDisplayName("§6Page " + (currentPage + 1) + "/" + totalPages);
            pageMeta.setLore(Collections.singletonList("§7" + totalPlayers + " dead players"));
            pageInfo.setItemMeta(pageMeta);
        }
        inv.setItem(49, pageInfo);

        // Next page button (Slot 50)
        ItemStack nextPage = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
        ItemMeta nextMeta = nextPage.getItemMeta();
        if (nextMeta != null) {
            nextMeta.setDisplayName("§aNext Page ▶");
            nextPage.setItemMeta(nextMeta);
        }
        inv.setItem(50, nextPage);

        // Close button (Slot 51)
        ItemStack close = new ItemStack(Material.REDSTONE_BLOCK);
        ItemMeta closeMeta = close.getItemMeta();
        if (closeMeta != null) {
            closeMeta.setDisplayName("§c✖ Close Menu");
            close.setItemMeta(closeMeta);
        }
        inv.setItem(51, close);

        // Sort button (Slot 52)
        ItemStack sort = new ItemStack(Material.COMPARATOR);
        ItemMeta sortMeta = sort.getItemMeta();
        if (sortMeta != null) {
            sortMeta.setDisplayName("§6Sort A-Z");
            sortMeta.setLore(Collections.singletonList("§7Sort players alphabetically"));
            sort.setItemMeta(sortMeta);
        }
        inv.setItem(52, sort);

        // Info (Slot 53)
        ItemStack info = new ItemStack(Material.WRITABLE_BOOK);
        ItemMeta infoMeta = info.getItemMeta();
        if (infoMeta != null) {
            infoMeta.setDisplayName("§6ℹ Help");
            infoMeta.setLore(Arrays.asList(
                    "§7Click on a player to revive them",
                    "§7Use the search bar to find players",
                    "§7Beacon is consumed on revive"
            ));
            info.setItemMeta(infoMeta);
        }
        inv.setItem(53, info);
    }

    /**
     * Cancels every click while this menu is open, including clicks in the player's own inventory,
     * so nothing can be taken or moved. Titles starting "§6Revive Player" are handled here; the
     * crafting chest is handled by onInventoryClick.
     */
    @EventHandler
    public void onDeadPlayerClick(InventoryClickEvent e) {
        if (!e.getView().getTitle().startsWith("§6Revive Player")) return;
        e.setCancelled(true);

        if (!(e.getWhoClicked() instanceof Player)) return;
        Player clicker = (Player) e.getWhoClicked();

        ItemStack item = e.getCurrentItem();
        // Empty slots are ignored. Every control slot is filled, so this only skips unused head
        // slots.
        if (item == null || item.getType() == Material.AIR) return;

        int slot = e.getRawSlot();

        // Handle control buttons (slots 45-53)
        if (slot >= ITEMS_PER_PAGE && slot <= 53) {
            handleControlClick(clicker, slot, e.getView().getTitle());
            return;
        }

        // Handle player head clicks (slots 0-44; raw slots above 53 are the clicker's own inventory)
        if (slot < ITEMS_PER_PAGE && item.getType() == Material.PLAYER_HEAD) {
            // For example, "§aSteve" becomes "Steve". Each "§a" in the name is removed, not only
            // the leading one.
            String name = item.getItemMeta().getDisplayName().replace("§a", "");

            // The beacon is taken before the revive. A player who no longer holds one, for example
            // because it was dropped after the menu opened, revives nobody.
            if (!removeReviveBeacon(clicker)) {
                clicker.sendMessage("§cYou don't have a Revive Beacon!");
                clicker.playSound(clicker.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                return;
            }

            deadManager.revivePlayer(name);
            clicker.sendMessage("§bPlayer §a" + name + " §bhas been revived!");
            clicker.playSound(clicker.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
            clicker.closeInventory();

            // Refresh menu after a short delay
            if (!deadManager.getDeadPlayers().isEmpty()) {
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    openDeadPlayerMenu(clicker, 0, "");
                }, 2L);
            }
        }
    }

    /**
     * Recovers the page from the title. For "...Page 2/3", the text after the last "Page " is
     * "2/3", which gives "2" and index 1. If parsing fails, page index 0 is used.
     */
    private void handleControlClick(Player player, int slot, String title) {
        // Get current page from title
        int currentPage = 0;
        try {
            String pagePart = title.substring(title.lastIndexOf("Page ") + 5);
            currentPage = Integer.parseInt(pagePart.split("/")[0].trim()) - 1;
        } catch (Exception ignored) {}

        String searchQuery = playerSearchQuery.getOrDefault(player.getUniqueId(), "");
        List<String> filteredPlayers = getFilteredPlayers(searchQuery);
        // The page count comes from a fresh list, so it can differ from the title if deaths or
        // revives happened while the menu was open.
        int totalPages = (int) Math.ceil((double) filteredPlayers.size() / ITEMS_PER_PAGE);

        // Slot 49 (page info) has no case here, so clicking it does nothing.
        switch (slot) {
            case 45: // Previous page
                if (currentPage > 0) {
                    openDeadPlayerMenu(player, currentPage - 1, searchQuery);
                    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
                } else {
                    player.sendMessage("§cYou are already on the first page!");
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                }
                break;

            case 46: // Search
                player.closeInventory();
                player.sendMessage("§eType the player name to search for in chat:");
                player.sendMessage("§7(Type 'cancel' to cancel search)");
                // Stores the marker instead of a query, so onPlayerChat takes this player's next
                // chat line as the search text.
                playerSearchQuery.put(player.getUniqueId(), "SEARCH_MODE");
                break;

            case 47: // Clear search
                playerSearchQuery.remove(player.getUniqueId());
                openDeadPlayerMenu(player, 0, "");
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
                player.sendMessage("§aSearch cleared!");
                break;

            case 48: // Refresh
                // openDeadPlayerMenu clamps the page again, so a list that shrank meanwhile cannot
                // leave an out-of-range page.
                openDeadPlayerMenu(player, currentPage, searchQuery);
                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
                player.sendMessage("§aList refreshed!");
                break;

            case 50: // Next page
                if (currentPage < totalPages - 1) {
                    openDeadPlayerMenu(player, currentPage + 1, searchQuery);
                    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
                } else {
                    player.sendMessage("§cYou are already on the last page!");
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1, 1);
                }
                break;

            case 51: // Close
                player.closeInventory();
                player.sendMessage("§cMenu closed!");
                break;

            case 52: // Sort
                // The list is already sorted on every open, so this returns to the first page with
                // the same filter.
                openDeadPlayerMenu(player, 0, searchQuery);
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
                player.sendMessage("§aList sorted!");
                break;

            case 53: // Help
                player.sendMessage("§6===== Revive Help =====");
                player.sendMessage("§7Click on a player's head to revive them");
                player.sendMessage("§7Use the search feature to find specific players");
                player.sendMessage("§7Each revive costs 1 Revive Beacon");
                player.sendMessage("§7Pages help you navigate through many players");
                break;
        }
    }

    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // Only handle players who are waiting to type a search
        if (!playerSearchQuery.containsKey(uuid)) return;
        // Only the exact marker counts. A stored real query does not capture chat, so players with
        // an active search chat normally.
        if (!"SEARCH_MODE".equals(playerSearchQuery.get(uuid))) return;

        // The typed search text is not broadcast as chat.
        event.setCancelled(true);
        String message = event.getMessage();

        // "cancel" in any letter case ends the search and reopens the unfiltered list.
        if (message.equalsIgnoreCase("cancel")) {
            playerSearchQuery.remove(uuid);
            player.sendMessage("§cSearch cancelled!");
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                openDeadPlayerMenu(player, 0, "");
            }, 1L);
            return;
        }

        // Set the search query
        playerSearchQuery.put(uuid, message);
        // The marker has just been replaced by the query, so any later chat lines from this player
        // pass through normally.
        player.sendMessage("§aSearching for: §f" + message);

        // Open menu with search results
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // openDeadPlayerMenu stores this query again, or removes it if nothing matches and it
            // falls back to the full list.
            openDeadPlayerMenu(player, 0, message);
        }, 1L);
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent e) {
        if (!(e.getPlayer() instanceof Player)) return;
        // Items left in the crafting grid go back to the player; what does not fit is dropped.
        if (e.getView().getTitle().contains("Revive Crafting")) {
            Player player = (Player) e.getPlayer();
            // Grid items left on close are handed back one slot at a time, and anything that does
            // not fit is dropped at the player's feet.
            for (int slot : new int[]{10, 11, 12, 19, 20, 21, 28, 29, 30}) {
                ItemStack left = e.getView().getTopInventory().getItem(slot);
                if (left == null) continue;
                // The slot is emptied before the items are handed over, so the same stack cannot
                // be returned twice from this view.
                e.getView().getTopInventory().setItem(slot, null);
                player.getInventory().addItem(left).values().forEach(rest -> player.getWorld().dropItemNaturally(player.getLocation(), rest));
            }
            return;
        }
        if (!e.getView().getTitle().startsWith("§6Revive Player")) return;

        UUID uuid = e.getPlayer().getUniqueId();
        if (playerSearchQuery.containsKey(uuid) && "SEARCH_MODE".equals(playerSearchQuery.get(uuid))) {
            return;
        }
    }

    /**
     * Filters and sorts the same way as openDeadPlayerMenu, so the page count here matches the one
     * shown in the title for the same set.
     */
    private List<String> getFilteredPlayers(String searchQuery) {
        Set<String> deadPlayers = deadManager.getDeadPlayers();
        if (deadPlayers.isEmpty()) return new ArrayList<>();

        if (searchQuery.isEmpty()) {
            return deadPlayers.stream()
                    .sorted()
                    .collect(Collectors.toList());
        } else {
            String searchLower = searchQuery.toLowerCase();
            return deadPlayers.stream()
                    .filter(name -> name.toLowerCase().contains(searchLower))
                    .sorted()
                    .collect(Collectors.toList());
        }
    }

    /**
     * Scans the slots in index order and takes one item from the first stack with the key. For
     * example, a stack of 3 drops to 2, and a stack of 1 drops to 0 and the slot is cleared.
     * Returns false when no slot holds a tagged item.
     */
    private boolean removeReviveBeacon(Player player) {
        for (int i = 0; i < player.getInventory().getSize(); i++) {
            ItemStack invItem = player.getInventory().getItem(i);
            if (invItem != null && invItem.hasItemMeta() &&
                    invItem.getItemMeta().getPersistentDataContainer().has(reviveKey, PersistentDataType.BYTE)) {

                invItem.setAmount(invItem.getAmount() - 1);
                // The changed stack is written back with setItem; a count of zero clears the slot.
                player.getInventory().setItem(i, invItem.getAmount() <= 0 ? null : invItem);

                plugin.getLogger().info("Removed Revive Beacon from " + player.getName());
                return true;
            }
        }
        return false;
    }
}
