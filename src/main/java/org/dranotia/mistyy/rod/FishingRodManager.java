/*
 * Gives operator players a fishing rod and keeps one repeating watcher task per such player in a
 * map. Each task runs every second and ends itself, removing its map entry, once the player is
 * offline or holds no fishing rod; shutdown cancels and clears whatever remains.
 */
package org.dranotia.mistyy.rod;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FishingRodManager {

    private static final Logger log = LoggerFactory.getLogger(FishingRodManager.class);
    private final JavaPlugin plugin;
    private final Map<Player, FishingTask> fishingTasks;
    

    public FishingRodManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.fishingTasks = new HashMap<>();
    }

    /**
     * Returns false only for a non-player sender; a non-operator gets a refusal message and true,
     * with no rod and no task started.
     */
    public boolean giveRod(CommandSender sender) {
        if (!(sender instanceof Player)) {
            return false;
        }
        Player player = (Player) sender;
        if (!player.isOp()) {
            player.sendMessage("You don't have permission to use this command.");
            return true;
        }
        ItemStack fishingRod = new ItemStack(Material.FISHING_ROD);
        // addItem returns the stacks that did not fit, so with a full inventory the rod is dropped
        // at the player's location instead of being lost.
        player.getInventory().addItem(fishingRod).values().forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
        player.sendMessage("You have been given a fishing rod.");
    
        startFishingTask(player);
        return true;
    }
    
    public void shutdown() {
        for (FishingTask task : fishingTasks.values()) {
            task.cancel();
        }
        fishingTasks.clear();
    }

    private void startFishingTask(Player player) {
        FishingTask task = new FishingTask(player);
        // A player given another rod keeps one task: the one it replaces is stopped.
        FishingTask previous = fishingTasks.put(player, task);
        if (previous != null) previous.cancel();
        task.runTaskTimer(plugin, 0L, 20L); // Run task every 20 ticks (1 second)
    }

    private class FishingTask extends BukkitRunnable {
        private final Player player;

        public FishingTask(Player player) {
            this.player = player;
        }

        @Override
        public void run() {
            // Any fishing rod in the inventory keeps the task running, not only the one handed out
            // by giveRod.
            if (!player.isOnline() || !player.getInventory().contains(Material.FISHING_ROD)) {
                cancel();
                fishingTasks.remove(player);
                return;
            }
        }
    }
}
