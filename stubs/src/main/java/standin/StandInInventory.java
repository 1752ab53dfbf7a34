// Stand-in server (stubs/): inventories hold their stacks by reference; an empty or used-up stack is gone.
package standin;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

class StandInInventory implements Inventory {
    private final ItemStack[] items;
    private final int storageSize;
    final String title;

    StandInInventory(int size, String title) {
        this(size, title, size);
    }

    private StandInInventory(int size, String title, int storageSize) {
        this.items = new ItemStack[size];
        this.title = title;
        this.storageSize = storageSize;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        ItemStack item = items[index];
        if (item != null && (item.getAmount() <= 0 || item.getType() == Material.AIR)) items[index] = item = null;
        return item;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        // A server's inventory stores a copy instead, so later changes to the caller's stack would
        // not show there.
        items[index] = item;
    }

    /** Each stack goes to the first empty storage slot; stacks that find none are handed back. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        // No merging into part-filled stacks and no max stack size, unlike a server, which tops up
        // similar stacks first.
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            int free = 0;
            while (free < storageSize && getItem(free) != null) free++;
            if (free < storageSize) {
                items[free] = stacks[i];
            } else {
                leftover.put(i, stacks[i]);
            }
        }
        return leftover;
    }

    @Override
    public boolean contains(Material material) {
        for (int i = 0; i < items.length; i++) {
            if (getItem(i) != null && items[i].getType() == material) return true;
        }
        return false;
    }

    @Override
    public void clear() {
        Arrays.fill(items, null);
    }

    StandInInventory copy() {
        StandInInventory copy = new StandInInventory(items.length, title, storageSize);
        for (int i = 0; i < items.length; i++) copy.items[i] = getItem(i) == null ? null : items[i].clone();
        return copy;
    }

    /** Hotbar 0-8, storage 9-35, armour 36-39, off hand 40. */
    static class OfPlayer extends StandInInventory implements PlayerInventory {
        OfPlayer() {
            super(41, "Inventory", 36);
        }

        @Override
        public void setArmorContents(ItemStack[] armor) {
            // Reads exactly four entries; a server takes a shorter or null array, emptying the
            // missing slots, and rejects a longer one.
            for (int i = 0; i < 4; i++) setItem(36 + i, armor[i]);
        }
    }

    /** An open window: raw slots count the top inventory first, then storage 9-35, then the hotbar. */
    static class View implements InventoryView {
        private final StandInInventory top;
        private final StandInPlayer player;

        View(StandInInventory top, StandInPlayer player) {
            this.top = top;
            this.player = player;
        }

        @Override
        public Inventory getTopInventory() {
            return top;
        }

        @Override
        public HumanEntity getPlayer() {
            return player;
        }

        @Override
        public String getTitle() {
            return top.title;
        }

        @Override
        public int convertSlot(int rawSlot) {
            int bottom = rawSlot - top.getSize();
            return bottom < 0 ? rawSlot : bottom < 27 ? bottom + 9 : bottom - 27;
        }

        private Inventory inventoryOf(int rawSlot) {
            return rawSlot < top.getSize() ? top : player.getInventory();
        }

        @Override
        public ItemStack getItem(int slot) {
            return inventoryOf(slot).getItem(convertSlot(slot));
        }

        @Override
        public void setItem(int slot, ItemStack item) {
            inventoryOf(slot).setItem(convertSlot(slot), item);
        }
    }
}
