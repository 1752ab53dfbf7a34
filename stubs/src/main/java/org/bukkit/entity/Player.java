// Stand-in for the Bukkit 1.21.1 API (stubs/).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
    void kickPlayer(String message);

    void playSound(Location location, Sound sound, float volume, float pitch);

    Location getBedSpawnLocation();

    void setExp(float exp);

    void setLevel(int level);

    Spigot spigot();

    class Spigot {
        public void respawn() {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
