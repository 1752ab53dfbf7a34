/*
 * Handles the /deathban subcommands for senders with mistyy.admin. toggle flips DeadManager's ban
 * flag, which setBanEnabled also saves to the config. status and list read DeadManager's set of
 * banned UUIDs, and unban passes a name to DeadManager. A missing or unknown subcommand prints the
 * help text. Every path returns true, so Bukkit never adds its own usage message.
 */
package org.dranotia.mistyy.dead;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.dranotia.mistyy.Mistyy;

public class BanCommand implements CommandExecutor {
    private final Mistyy plugin;
    private final DeadManager deadManager;
    
    public BanCommand(Mistyy plugin, DeadManager deadManager) {
        this.plugin = plugin;
        this.deadManager = deadManager;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission check comes before argument parsing, so unauthorised senders never see
        // the help text.
        if (!sender.hasPermission("mistyy.admin")) {
            sender.sendMessage("§cYou don't have permission to use this command!");
            return true;
        }
        
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }
        
        // Subcommands are lowercased, so "TOGGLE" and "toggle" behave the same. Extra arguments
        // are ignored.
        switch (args[0].toLowerCase()) {
            case "toggle":
                boolean current = deadManager.isBanEnabled();
                deadManager.setBanEnabled(!current);
                sender.sendMessage("§aDeath ban system " + (!current ? "enabled" : "disabled"));
                break;
                
            case "status":
                sender.sendMessage("§6Death Ban System: " + (deadManager.isBanEnabled() ? "§aENABLED" : "§cDISABLED"));
                // The count covers only UUIDs that DeadManager recorded when it banned someone,
                // not every entry in the server's name ban list.
                sender.sendMessage("§7Banned players: §e" + deadManager.getBannedPlayers().size());
                break;
                
            case "unban":
                if (args.length < 2) {
                    sender.sendMessage("§cUsage: /deathban unban <player>");
                    return true;
                }
                // The name is passed as typed; DeadManager does the pardon and the matching
                // against its stored entries.
                deadManager.manualUnban(args[1]);
                // This confirmation is sent whether or not the named player was actually banned.
                sender.sendMessage("§aPlayer " + args[1] + " has been unbanned!");
                break;
                
            case "list":
                sender.sendMessage("§6=== Banned Players ===");
                for (UUID uuid : deadManager.getBannedPlayers()) {
                    // Bukkit.getPlayer(uuid) finds only online players, so offline entries are
                    // listed by their raw UUID.
                    Player player = Bukkit.getPlayer(uuid);
                    if (player != null) {
                        sender.sendMessage("§7- §c" + player.getName());
                    } else {
                        sender.sendMessage("§7- §c" + uuid.toString());
                    }
                }
                // getBannedPlayers builds a new copy on each call, so this check reads the set a
                // second time.
                if (deadManager.getBannedPlayers().isEmpty()) {
                    sender.sendMessage("§7No players are currently banned.");
                }
                break;
                
            default:
                sendHelp(sender);
                break;
        }
        
        return true;
    }
    
    private void sendHelp(CommandSender sender) {
        sender.sendMessage("§6=== Death Ban Commands ===");
        sender.sendMessage("§7/deathban toggle §8- §fToggle death ban system");
        sender.sendMessage("§7/deathban status §8- §fCheck ban system status");
        sender.sendMessage("§7/deathban unban <player> §8- §fUnban a player");
        sender.sendMessage("§7/deathban list §8- §fList all banned players");
    }
}
