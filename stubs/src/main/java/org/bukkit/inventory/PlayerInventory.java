// Stand-in for the Bukkit 1.21.1 API (stubs/).
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    void setArmorContents(ItemStack[] items);
}
