/*
 * Tracks player deaths and optional death bans. On death it empties the inventory, sets the
 * configured message and records the name. When bans are on, it also adds a permanent name ban,
 * kicks the player and records their UUID. Every respawn gets the Mistyy revive location and a
 * full state reset one tick later. revivePlayer, manualUnban and cleanupDeadPlayers pardon by name
 * and drop the entries from both sets. The two sets live only in memory and are emptied on
 * shutdown, while the bans stay in the server's ban list.
 */
package org.dranotia.mistyy.dead;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.dranotia.mistyy.Mistyy;

public class DeadManager implements Listener {

    /**
     * Keyed by the exact name string, so lookups and removals are case-sensitive.
     */
    private final Set<String> deadPlayers = new HashSet<>();
    /**
     * Filled only by banPlayer. It lets the admin list and count show who this manager banned.
     */
    private final Set<UUID> bannedPlayers = new HashSet<>();
    private final JavaPlugin plugin;
    private boolean banEnabled = false;

    public DeadManager(JavaPlugin plugin) {
        this.plugin = plugin;
        
        // Load ban toggle from config (default false)
        banEnabled = plugin.getConfig().getBoolean("deathBanToggle", false);
        // The constructor registers itself as a listener, so creating a second instance would
        // handle every death and respawn twice.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        
        plugin.getLogger().info("=========================================");
        plugin.getLogger().info("DeadManager initialized!");
        plugin.getLogger().info("Death ban enabled: " + banEnabled);
        plugin.getLogger().info("=========================================");
    }
    
    public void shutdown() {
        // This only empties the in-memory sets; name bans already added to the server's ban list
        // stay in force.
        deadPlayers.clear();
        bannedPlayers.clear();
        plugin.getLogger().info("DeadManager shut down - cleared dead player list.");
    }

    /**
     * HIGHEST priority lets the death message set here override the ones set by lower-priority
     * listeners.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        
        plugin.getLogger().info("=========================================");
        plugin.getLogger().info("Player " + player.getName() + " died!");
        plugin.getLogger().info("Death message: " + event.getDeathMessage());
        plugin.getLogger().info("Ban enabled: " + banEnabled);
        plugin.getLogger().info("GameMode: " + player.getGameMode());
        plugin.getLogger().info("World Hardcore: " + player.getWorld().isHardcore());
        plugin.getLogger().info("=========================================");
        
        // Clear inventory and armor
        player.getInventory().clear();
        // The four-element array holds only nulls, one per armor slot, which empties every armor
        // slot.
        player.getInventory().setArmorContents(new ItemStack[4]);
        
        // Set custom death message
        if (plugin instanceof Mistyy) {
            String customMessage = ((Mistyy)plugin).getFormattedDeathMessage(player);
            if (customMessage != null && !customMessage.isEmpty()) {
                event.setDeathMessage(customMessage);
                plugin.getLogger().info("Set custom death message: " + customMessage);
            }
        }
        
        // Add to dead players
        deadPlayers.add(player.getName());
        plugin.getLogger().info("Added " + player.getName() + " to dead players list. Size: " + deadPlayers.size());
        
        // Only ban if enabled in config
        if (banEnabled) {
            plugin.getLogger().info("Attempting to ban " + player.getName() + " for dying.");
            banPlayer(player);
        } else {
            plugin.getLogger().info("Death ban is disabled, not banning " + player.getName());
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        
        plugin.getLogger().info("=========================================");
        plugin.getLogger().info("Player " + player.getName() + " is respawning!");
        plugin.getLogger().info("Current GameMode: " + player.getGameMode());
        plugin.getLogger().info("Is dead: " + player.isDead());
        plugin.getLogger().info("World Hardcore: " + player.getWorld().isHardcore());
        plugin.getLogger().info("=========================================");
        
        // Revive location calculation
        Location reviveLocation = null;
        
        // getReviveLocation never returns null for a Mistyy plugin. The null check below matters
        // only for other plugin types.
        if (plugin instanceof Mistyy) {
            // Uses the configured revive spawn, else bed spawn or world spawn + offset
            reviveLocation = ((Mistyy)plugin).getReviveLocation(player);
        }
        
        // Set the respawn location using the event
        if (reviveLocation != null) {
            event.setRespawnLocation(reviveLocation);
            plugin.getLogger().info("Set respawn location to: " + reviveLocation.toString());
        }
        
        // Reset the player's state one tick after respawning
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Ensure GameMode is Survival to override Hardcore spectator mode
            player.setGameMode(GameMode.SURVIVAL);
            plugin.getLogger().info("FORCE SET " + player.getName() + " to Survival mode!");
            
            // Reset all state variables
            player.setHealth(20.0);
            player.setFoodLevel(20);
            player.setSaturation(10.0f);
            player.setFireTicks(0);
            player.setFallDistance(0.0f);
            // 300 ticks equals 15 seconds, the vanilla maximum air supply.
            player.setRemainingAir(300); // Max air
            player.setExhaustion(0.0f);
            player.setExp(0);
            player.setLevel(0);
            
            // Remove potion effects
            player.getActivePotionEffects().forEach(effect -> 
                player.removePotionEffect(effect.getType())
            );
            
            // Ensure inventory is closed
            player.closeInventory();
            
            // Explicitly remove from spectator mode, just in case
            if (player.getGameMode() == GameMode.SPECTATOR) {
                player.setGameMode(GameMode.SURVIVAL);
                plugin.getLogger().info("Forced " + player.getName() + " out of Spectator mode!");
            }
            
            // Messages and sound
            player.sendMessage("§aYou have been revived to Survival mode!");
            player.sendMessage("§6Welcome back to the land of the living!");
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
            
            plugin.getLogger().info("Player " + player.getName() + " is now in " + player.getGameMode() + " mode!");
            plugin.getLogger().info("Player health: " + player.getHealth());
            plugin.getLogger().info("Player food: " + player.getFoodLevel());
            
        }, 1L); // Run 1 tick later
    }

    /**
     * The live set is returned, so callers' changes affect this manager's state directly.
     */
    public Set<String> getDeadPlayers() {
        return deadPlayers;
    }

    /**
     * An offline player is only pardoned and removed from the dead list. An online player is also
     * reset, teleported and announced. Removing the name from the dead list matches the given
     * string exactly.
     */
    public void revivePlayer(String playerName) {
        Player target = Bukkit.getPlayerExact(playerName);
        
        plugin.getLogger().info("Attempting to revive " + playerName);
        
        if (target == null) {
            deadPlayers.remove(playerName);
            unbanPlayer(playerName);
            plugin.getLogger().info("Player " + playerName + " is offline, removed from dead list and unbanned.");
            return;
        }
        
        // Unban the player
        unbanPlayer(playerName);
        // The UUID is removed directly as well as by the name match inside unbanPlayer.
        bannedPlayers.remove(target.getUniqueId());
        
        // Determine revive location
        Location reviveLocation = null;
        
        if (plugin instanceof Mistyy) {
            reviveLocation = ((Mistyy)plugin).getReviveLocation(target);
        }
        
        // Reset player state
        target.setGameMode(GameMode.SURVIVAL);
        target.setHealth(20.0);
        target.setFoodLevel(20);
        target.setSaturation(10.0f);
        target.setFireTicks(0);
        target.setFallDistance(0.0f);
        target.setRemainingAir(300);
        target.setExhaustion(0.0f);
        target.setExp(0);
        target.setLevel(0);
        
        // Remove potion effects
        target.getActivePotionEffects().forEach(effect -> 
            target.removePotionEffect(effect.getType())
        );
        
        // Ensure inventory is closed
        target.closeInventory();
        
        // Teleport to revive location if available, otherwise world spawn
        if (reviveLocation != null) {
            target.teleport(reviveLocation);
        } else {
            // This is reached only when the plugin is not Mistyy, because getReviveLocation always
            // gives a location otherwise.
            target.teleport(target.getWorld().getSpawnLocation());
        }
        
        // Respawn if needed
        if (target.isDead()) {
            // Forcing a respawn fires onPlayerRespawn, which sets the respawn location again and
            // schedules a second reset one tick later.
            target.spigot().respawn();
        }
        
        // Force out of spectator mode in case it's set
        if (target.getGameMode() == GameMode.SPECTATOR) {
            target.setGameMode(GameMode.SURVIVAL);
        }
        
        // Remove from dead players list
        deadPlayers.remove(playerName);
        
        // Broadcast revival
        Bukkit.broadcastMessage("§a" + playerName + " has been revived from the dead!");
        target.sendMessage("§aYou have been revived from the dead!");
        target.sendMessage("§6Welcome back to the land of the living!");
        target.playSound(target.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
        
        plugin.getLogger().info("Successfully revived " + playerName);
        plugin.getLogger().info("Player " + playerName + " is now in " + target.getGameMode() + " mode!");
    }

    /**
     * Bans are by name in the server's ban list. The null expiry passed to addBan makes the ban
     * permanent.
     */
    private void banPlayer(Player player) {
        try {
            plugin.getLogger().info("=========================================");
            plugin.getLogger().info("BANNING PLAYER: " + player.getName());
            plugin.getLogger().info("=========================================");
            
            String banReason = "§cYou died and death bans are enabled!";
            String banMessage = "§cYou have been banned for dying!\n§7You can be revived by another player using a Revive Beacon.";
            
            // Check if already banned
            if (Bukkit.getBanList(BanList.Type.NAME).isBanned(player.getName())) {
                plugin.getLogger().info(player.getName() + " is already banned.");
                return;
            }
            
            // Ban the player
            Bukkit.getBanList(BanList.Type.NAME).addBan(player.getName(), banReason, null, "Death Ban System");
            plugin.getLogger().info("Player " + player.getName() + " has been added to ban list.");
            
            // Kick the player
            if (player.isOnline()) {
                // The kick comes after the ban is added, so any reconnect attempt is already
                // refused.
                player.kickPlayer(banMessage);
                plugin.getLogger().info("Player " + player.getName() + " was kicked for being banned.");
            }
            
            // Add to banned list
            bannedPlayers.add(player.getUniqueId());
            
            // Broadcast message
            Bukkit.broadcastMessage("§c" + player.getName() + " has been banned for dying!");
            Bukkit.broadcastMessage("§7They can be revived using a Revive Beacon!");
            
            plugin.getLogger().info("=========================================");
            plugin.getLogger().info("SUCCESSFULLY BANNED: " + player.getName());
            plugin.getLogger().info("=========================================");
            
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to ban player " + player.getName() + ": " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void unbanPlayer(String playerName) {
        try {
            // The pardon and its broadcast happen only if the name is banned. The UUID cleanup
            // below runs in either case.
            if (Bukkit.getBanList(BanList.Type.NAME).isBanned(playerName)) {
                Bukkit.getBanList(BanList.Type.NAME).pardon(playerName);
                plugin.getLogger().info("Player " + playerName + " has been unbanned.");
                Bukkit.broadcastMessage("§a" + playerName + " has been unbanned!");
            } else {
                plugin.getLogger().info("Player " + playerName + " was not banned.");
            }
            // The banned set holds UUIDs, so match them by the player's name
            bannedPlayers.removeIf(uuid -> playerName.equalsIgnoreCase(Bukkit.getOfflinePlayer(uuid).getName()));
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to unban player " + playerName + ": " + e.getMessage());
        }
    }

    // Check if player is banned
    public boolean isPlayerBanned(String playerName) {
        // This checks the server's name ban list. The UUID overload below checks only this
        // manager's own set.
        return Bukkit.getBanList(BanList.Type.NAME).isBanned(playerName);
    }

    // Check if UUID is in banned list
    public boolean isPlayerBanned(UUID uuid) {
        return bannedPlayers.contains(uuid);
    }

    // Get banned players
    public Set<UUID> getBannedPlayers() {
        return new HashSet<>(bannedPlayers);
    }

    // Manually unban a player (for admin commands)
    public void manualUnban(String playerName) {
        // Unlike revivePlayer, this never touches the player's state or location, even if they are
        // online.
        unbanPlayer(playerName);
        deadPlayers.remove(playerName);
        plugin.getLogger().info("Player " + playerName + " manually unbanned.");
    }

    // Toggle death ban system
    public void setBanEnabled(boolean enabled) {
        this.banEnabled = enabled;
        // The toggle is written to config.yml, so it survives a restart and is read again by the
        // constructor.
        plugin.getConfig().set("deathBanToggle", enabled);
        plugin.saveConfig();
        plugin.getLogger().info("=========================================");
        plugin.getLogger().info("Death ban system " + (enabled ? "ENABLED" : "DISABLED"));
        plugin.getLogger().info("=========================================");
    }

    // Check if death ban is enabled
    public boolean isBanEnabled() {
        return banEnabled;
    }
    
    // Cleanup offline dead players
    public void cleanupDeadPlayers() {
        // Names are collected first and removed after the loop, because removing from deadPlayers
        // while iterating over it would throw.
        Set<String> toRemove = new HashSet<>();
        for (String name : deadPlayers) {
            Player player = Bukkit.getPlayerExact(name);
            // Only offline names are pardoned and dropped; online players stay in the dead list.
            if (player == null) {
                toRemove.add(name);
                // Also unban offline players when cleaning up
                unbanPlayer(name);
            }
        }
        deadPlayers.removeAll(toRemove);
    }
}
