/*
 * Loads the plugin's settings from config.yml into fields, builds the dead, revive and fishing-rod
 * managers, starts a repeating vault task and binds the command executors. reloadAndRegisterConfig
 * runs before any manager is built, so each manager sees the freshly read config and the getters
 * already hold values. Other classes read the settings back through the getters. getReviveLocation
 * combines them: it uses a fixed spawn when one is configured, otherwise the player's bed or world
 * spawn shifted by the offset. onDisable shuts the managers down in reverse dependency order.
 */
package org.dranotia.mistyy;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.dranotia.mistyy.dead.BanCommand;
import org.dranotia.mistyy.dead.DeadManager;
import org.dranotia.mistyy.nuke.BoomCommand;
import org.dranotia.mistyy.revive.ReviveManager;
import org.dranotia.mistyy.revive.RevivePlayerCommand;
import org.dranotia.mistyy.rod.FishingRodManager;
import org.dranotia.mistyy.vault.VaultManager;

public final class Mistyy extends JavaPlugin {

    private ReviveManager reviveManager;
    private DeadManager deadManager;
    private FishingRodManager fishingRodManager;
    
    // Configuration fields
    private String deathMessage;
    private int reviveOffsetX;
    private int reviveOffsetY;
    private int reviveOffsetZ;
    private boolean deathBanToggle;
    private Location reviveSpawnLocation;  // Configurable revive spawn location

    @Override
    public void onEnable() {
        // Save and load configuration
        saveDefaultConfig();
        deathBanToggle = getConfig().getBoolean("deathBanToggle");
        // This must run before the managers are created, because DeadManager reads deathBanToggle
        // from the config in its constructor.
        reloadAndRegisterConfig();
        
        // Initialize managers
        this.deadManager = new DeadManager(this);
        // ReviveManager gets the same DeadManager instance, so both work on one set of dead and
        // banned players.
        this.reviveManager = new ReviveManager(this, deadManager);
        this.fishingRodManager = new FishingRodManager(this);
        // Clears vault blocks every minute; the server cancels the task when the plugin is disabled.
        new VaultManager(this).runTaskTimer(this, 1200L, 1200L);
        
        // Register commands
        BoomCommand boomCommand = new BoomCommand(this);
        // A missing "boom" entry in plugin.yml silently skips both the executor and its event
        // listener, unlike the other commands, which log a warning.
        if (getCommand("boom") != null) {
            getCommand("boom").setExecutor(boomCommand);
            getServer().getPluginManager().registerEvents(boomCommand, this);
        }
        
        if (getCommand("reviveplayer") != null) {
            getCommand("reviveplayer").setExecutor(new RevivePlayerCommand(deadManager));
        } else {
            getLogger().warning("Command 'reviveplayer' not found in plugin.yml!");
        }
        
        if (getCommand("revive") != null) {
            // Only players can open the revive inventory. Returning false for any other sender
            // makes Bukkit also show the command's usage text.
            getCommand("revive").setExecutor((sender, command, label, args) -> {
                if (sender instanceof Player) {
                    Player player = (Player) sender;
                    reviveManager.openReviveInventory(player);
                    return true;
                } else {
                    sender.sendMessage("§cThis command can only be used by players.");
                    return false;
                }
            });
        } else {
            getLogger().warning("Command 'revive' not found in plugin.yml!");
        }
        
        if (getCommand("deathban") != null) {
            getCommand("deathban").setExecutor(new BanCommand(this, deadManager));
        } else {
            getLogger().warning("Command 'deathban' not found in plugin.yml!");
        }
        
        getLogger().info("=========================================");
        getLogger().info("Mistyy plugin enabled!");
        getLogger().info("Death Ban Toggle: " + deathBanToggle);
        getLogger().info("Death Message: " + deathMessage);
        getLogger().info("=========================================");
    }
    
    @Override
    public void onDisable() {
        // The null checks cover an onEnable that failed before every manager was assigned.
        if (reviveManager != null) reviveManager.shutdown();
        if (fishingRodManager != null) fishingRodManager.shutdown();
        if (deadManager != null) deadManager.shutdown();
        
        getLogger().info("Mistyy plugin disabled!");
    }
    
    /**
     * Reloads configuration and registers all settings.
     */
    public void reloadAndRegisterConfig() {
        // This re-reads config.yml from disk, so every value below reflects current edits when the
        // method is called again after startup.
        reloadConfig();
        
        // Load death message
        deathMessage = getConfig().getString("death-message", "§c☠ %player% has fallen...");
        
        // Load death ban setting
        deathBanToggle = getConfig().getBoolean("deathBanToggle", false);
        
        // Load revive offset
        reviveOffsetX = getConfig().getInt("revive-teleport-offset.x", 0);
        // The default upward offset of 70 applies only to the bed or world spawn fallback. For
        // example, a bed at y=64 gives a revive height of 134.
        reviveOffsetY = getConfig().getInt("revive-teleport-offset.y", 70);
        reviveOffsetZ = getConfig().getInt("revive-teleport-offset.z", 0);
        
        // Load revive spawn location
        reviveSpawnLocation = loadReviveSpawnLocation();
        
        getLogger().info("Config loaded: death-message='" + deathMessage + "'");
        getLogger().info("Death Ban: " + deathBanToggle);
        getLogger().info("Revive offset: (" + reviveOffsetX + "," + reviveOffsetY + "," + reviveOffsetZ + ")");
    }
    
    /**
     * Loads the configurable revive spawn location from config.
     */
    private Location loadReviveSpawnLocation() {
        try {
            // Without a revive-spawn section in config.yml, getReviveLocation falls back to the bed
            // or world spawn. Defaults from the plugin jar do not count as configured.
            if (!getConfig().contains("revive-spawn", true)) return null;

            // Get world name (default to "world" if not specified)
            String worldName = getConfig().getString("revive-spawn.world", "world");
            // Bukkit.getWorld returns null when no loaded world has that name.
            World world = Bukkit.getWorld(worldName);
            
            if (world == null) {
                getLogger().warning("World '" + worldName + "' not found! Using default world.");
                // If no worlds are loaded, get(0) throws. The catch below then turns that into a
                // null spawn, which means the fallback is used.
                world = Bukkit.getWorlds().get(0);
                if (world == null) {
                    getLogger().severe("No worlds available!");
                    return null;
                }
            }
            
            // Get coordinates from config
            double x = getConfig().getDouble("revive-spawn.x", 0.0);
            double y = getConfig().getDouble("revive-spawn.y", 70.0);
            double z = getConfig().getDouble("revive-spawn.z", 0.0);
            
            // Get yaw and pitch from config
            float yaw = (float) getConfig().getDouble("revive-spawn.yaw", 0.0);
            float pitch = (float) getConfig().getDouble("revive-spawn.pitch", 0.0);
            
            // The configured spawn is used as is; the revive offset is never added to it.
            return new Location(world, x, y, z, yaw, pitch);
        } catch (Exception e) {
            // Any failure while reading leaves the spawn null, so revives fall back to the bed or
            // world spawn plus the offset.
            getLogger().warning("Failed to load revive spawn location: " + e.getMessage());
            return null;
        }
    }

    // ===== CONFIGURATION GETTERS =====
    
    public String getDeathMessageTemplate() {
        return deathMessage;
    }
    
    public int getReviveOffsetX() {
        return reviveOffsetX;
    }
    
    public int getReviveOffsetY() {
        return reviveOffsetY;
    }
    
    public int getReviveOffsetZ() {
        return reviveOffsetZ;
    }
    
    public Location getReviveSpawnLocation() {
        return reviveSpawnLocation;
    }
    
    /**
     * Gets the revive location for a player.
     * If revive spawn location is configured in config, use that.
     * Otherwise, fall back to bed spawn or world spawn.
     */
    public Location getReviveLocation(Player player) {
        if (reviveSpawnLocation != null) {
            // A copy is returned so that callers who add to or teleport with the result cannot
            // change the stored spawn.
            return reviveSpawnLocation.clone();
        }
        
        // Fall back to bed spawn or world spawn
        Location bedSpawn = player.getBedSpawnLocation();
        if (bedSpawn != null) {
            // getBedSpawnLocation is null when the player has no valid bed. With a bed at
            // (10,64,5) and offsets (0,70,0), the result is (10,134,5).
            return bedSpawn.clone().add(reviveOffsetX, reviveOffsetY, reviveOffsetZ);
        }
        
        // The world spawn is taken from the player's current world, not from a fixed world.
        Location worldSpawn = player.getWorld().getSpawnLocation();
        return worldSpawn.clone().add(reviveOffsetX, reviveOffsetY, reviveOffsetZ);
    }
    
    /**
     * Applies revive offset to a location.
     */
    public Location applyReviveOffset(Location base) {
        // A null base gives a null result. Otherwise a shifted copy is returned and the base is
        // left unchanged.
        if (base == null) return null;
        return base.clone().add(reviveOffsetX, reviveOffsetY, reviveOffsetZ);
    }
    
    /**
     * Formats the death message with player name.
     */
    public String getFormattedDeathMessage(Player player) {
        // The config default only applies when the key is absent, so an explicitly empty
        // death-message value reaches this built-in fallback.
        if (deathMessage == null || deathMessage.isEmpty()) {
            return "§c☠ " + player.getName() + " has fallen...";
        }
        // Every occurrence of %player% is replaced. A template without the placeholder is returned
        // unchanged.
        return deathMessage.replace("%player%", player.getName());
    }

    // ===== MANAGER GETTERS =====
    
    public ReviveManager getReviveManager() {
        return reviveManager;
    }
    
    public DeadManager getDeadManager() {
        return deadManager;
    }
    
    public FishingRodManager getFishingRodManager() {
        return fishingRodManager;
    }
}
