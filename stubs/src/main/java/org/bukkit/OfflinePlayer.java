// Stand-in for the Bukkit 1.21.1 API (stubs/).
package org.bukkit;

public interface OfflinePlayer {
    String getName();

    boolean isOnline();
}
