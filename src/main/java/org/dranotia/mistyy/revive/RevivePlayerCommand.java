/*
 * Revives the player named in the first argument after three checks, each answering with its own
 * red message: permission, a name being given, and DeadManager knowing the name as dead or banned.
 * Every path returns true, so the server never appends the command's usage text.
 */
package org.dranotia.mistyy.revive;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.dranotia.mistyy.dead.DeadManager;

/**
 * Handles /reviveplayer <player>, which requires the mistyy.admin permission. Only a player on the
 * dead list or the name ban list can be revived.
 */
public class RevivePlayerCommand implements CommandExecutor {
    private final DeadManager deadManager;

    public RevivePlayerCommand(DeadManager deadManager) {
        this.deadManager = deadManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("mistyy.admin")) {
            sender.sendMessage("§cYou don't have permission to use this command!");
            return true;
        }

        if (args.length == 0) {
            sender.sendMessage("§cUsage: /reviveplayer <player>");
            return true;
        }

        String name = args[0];
        // A name passes if either source knows it, so a name that is only on the ban list can
        // still be revived. Extra arguments after the name are ignored.
        if (!deadManager.getDeadPlayers().contains(name) && !deadManager.isPlayerBanned(name)) {
            sender.sendMessage("§c" + name + " is not dead!");
            return true;
        }

        deadManager.revivePlayer(name);
        sender.sendMessage("§aPlayer " + name + " has been revived!");
        return true;
    }
}
