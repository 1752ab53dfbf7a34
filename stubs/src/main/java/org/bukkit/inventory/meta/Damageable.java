// Stand-in for the Bukkit 1.21.1 API (stubs/).
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {
    int getDamage();

    void setDamage(int damage);
}
