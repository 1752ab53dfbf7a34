// Stand-in for the Bukkit 1.21.1 API (stubs/).
package org.bukkit.block;

import org.bukkit.inventory.InventoryHolder;

public interface ShulkerBox extends BlockState, InventoryHolder {
}
