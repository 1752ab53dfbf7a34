// Stand-in for the Bukkit 1.21.1 API (stubs/).
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public interface World {
    String getName();

    Block getBlockAt(int x, int y, int z);

    int getHighestBlockYAt(int x, int z);

    int getMinHeight();

    int getMaxHeight();

    Location getSpawnLocation();

    boolean isHardcore();

    Chunk[] getLoadedChunks();

    List<Player> getPlayers();

    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);

    Item dropItemNaturally(Location location, ItemStack item);

    <T extends Entity> T spawn(Location location, Class<T> clazz);

    RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance,
            FluidCollisionMode fluidCollisionMode, boolean ignorePassableBlocks);

    void playSound(Location location, Sound sound, float volume, float pitch);
}
