// Stand-in for the Bukkit 1.21.1 API (stubs/).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    Inventory getTopInventory();

    HumanEntity getPlayer();

    String getTitle();

    int convertSlot(int rawSlot);

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);
}
