// Stand-in for the Bukkit 1.21.1 API (stubs/).
package org.bukkit.entity;

public interface Item extends Entity {
}
