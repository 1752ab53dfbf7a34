// Stand-in for the Bukkit 1.21.1 API (stubs/).
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
