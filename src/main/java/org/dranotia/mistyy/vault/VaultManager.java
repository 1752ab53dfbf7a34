/*
 * Periodically clears vault blocks and marked chests from loaded chunks. For each world with at
 * least one player, run schedules a separate main-thread task per loaded chunk, and that task
 * scans every block of the chunk and sets matching blocks to air. A block matches if its material
 * name contains VAULT, or if it is a chest-type block whose state carries VaultType metadata.
 */
package org.dranotia.mistyy.vault;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class VaultManager extends BukkitRunnable {

    private final JavaPlugin plugin;

    public VaultManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        for (World world : Bukkit.getWorlds()) {
            Chunk[] loaded = world.getLoadedChunks();
            if (loaded == null || loaded.length == 0) continue;

            for (Chunk chunk : loaded) {
                // The check is per world, not per chunk: one player anywhere in a world queues a
                // scan of every loaded chunk in it.
                if (hasPlayersInWorld(chunk)) {
                    Bukkit.getScheduler().runTask(plugin, () -> scanAndRemoveVaultsInChunk(chunk));
                }
            }
        }
    }

    private boolean hasPlayersInWorld(Chunk chunk) {
        World w = chunk.getWorld();
        return !w.getPlayers().isEmpty();
    }

    private void scanAndRemoveVaultsInChunk(Chunk chunk) {
        World world = chunk.getWorld();
        // Shifting by 4 multiplies by 16 and turns the chunk coordinate into its first block
        // coordinate: chunk x 3 covers blocks 48 to 63, and chunk x -1 covers -16 to -1.
        int baseX = chunk.getX() << 4;
        int baseZ = chunk.getZ() << 4;
        // The world's whole height range is scanned, for example -64..319.
        int minY = world.getMinHeight();
        int maxY = world.getMaxHeight();

        for (int cx = 0; cx < 16; cx++) {
            for (int cz = 0; cz < 16; cz++) {
                // maxY is exclusive, so a 384-layer world makes each chunk scan read 256 columns
                // times 384, or 98,304 blocks.
                for (int y = minY; y < maxY; y++) {
                    Block b = world.getBlockAt(baseX + cx, y, baseZ + cz);
                    if (isVaultBlock(b)) {
                        b.setType(Material.AIR);
                        continue;
                    }
                    if (isVaultMarkerChest(b)) {
                        b.setType(Material.AIR);
                    }
                }
            }
        }
    }

    private boolean isVaultBlock(Block b) {
        if (b == null) return false;
        Material m = b.getType();
        String name = m.name();
        return name.contains("VAULT");
    }

    private boolean isVaultMarkerChest(Block b) {
        if (b == null) return false;
        Material m = b.getType();
        String name = m.name();
        // Any material ending in CHEST qualifies, such as CHEST or TRAPPED_CHEST, if it also
        // carries non-empty VaultType metadata.
        if (!name.endsWith("CHEST")) return false;
        if (!b.getState().hasMetadata("VaultType")) return false;
        List<MetadataValue> meta = b.getState().getMetadata("VaultType");
        if (meta == null || meta.isEmpty()) return false;
        return true;
    }
}
