// Stand-in server (stubs/): one flat world, solid stone below y=64, with blocks that can be set and read.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Block types and metadata are kept in maps by position and read through blocks made fresh on each
 * call, so two blocks at one place share what is set.
 */
class StandInWorld implements World {
    private static final int GROUND = 64;
    private static final int MIN_HEIGHT = -64;
    private static final int MAX_HEIGHT = 320;
    private final StandInServer server;
    private final String name;
    private final Map<Pos, Material> blocks = new HashMap<>();
    private final Map<Pos, Map<String, List<MetadataValue>>> metadata = new HashMap<>();
    final List<Entity> entities = new ArrayList<>();

    private record Pos(int x, int y, int z) {
    }

    StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    private Material typeAt(Pos pos) {
        Material set = blocks.get(pos);
        if (set != null) return set;
        return pos.y() >= MIN_HEIGHT && pos.y() < GROUND ? Material.STONE : Material.AIR;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(new Pos(x, y, z));
    }

    @Override
    public int getHighestBlockYAt(int x, int z) {
        int y = MAX_HEIGHT - 1;
        while (y > MIN_HEIGHT && typeAt(new Pos(x, y, z)) == Material.AIR) y--;
        return y;
    }

    @Override
    public int getMinHeight() {
        return MIN_HEIGHT;
    }

    @Override
    public int getMaxHeight() {
        return MAX_HEIGHT;
    }

    @Override
    public Location getSpawnLocation() {
        return new Location(this, 0.5, GROUND, 0.5);
    }

    @Override
    public boolean isHardcore() {
        return false;
    }

    /** The chunks within two chunks of a player in this world. */
    @Override
    public Chunk[] getLoadedChunks() {
        Set<Chunk> loaded = new LinkedHashSet<>();
        for (Player player : getPlayers()) {
            int chunkX = player.getLocation().getBlockX() >> 4;
            int chunkZ = player.getLocation().getBlockZ() >> 4;
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) loaded.add(new ChunkAt(this, chunkX + dx, chunkZ + dz));
            }
        }
        return loaded.toArray(new Chunk[0]);
    }

    @Override
    public List<Player> getPlayers() {
        return server.getOnlinePlayers().stream().filter(player -> player.getWorld() == this).map(Player.class::cast).toList();
    }

    @Override
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        List<Entity> all = new ArrayList<>(entities);
        all.addAll(getPlayers());
        return all.stream().filter(entity -> {
            Location at = entity.getLocation();
            return Math.abs(at.getX() - location.getX()) <= x && Math.abs(at.getY() - location.getY()) <= y
                    && Math.abs(at.getZ() - location.getZ()) <= z;
        }).toList();
    }

    /** The item lies where it was dropped. */
    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        StandInEntity.Dropped dropped = new StandInEntity.Dropped(location);
        entities.add(dropped);
        return dropped;
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz) {
        // Only primed TNT can be spawned; Bukkit spawns most entity classes.
        if (clazz != TNTPrimed.class) throw new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName());
        StandInEntity.Tnt tnt = new StandInEntity.Tnt(location);
        entities.add(tnt);
        return clazz.cast(tnt);
    }

    /** Steps along the ray and stops in the first block that is not air. */
    @Override
    public RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance,
            FluidCollisionMode fluidCollisionMode, boolean ignorePassableBlocks) {
        // The fluid mode and ignorePassableBlocks are ignored, so water and any other non-air
        // block stop the ray, and the result has no hit face, unlike Bukkit.
        double length = Math.sqrt(direction.getX() * direction.getX() + direction.getY() * direction.getY()
                + direction.getZ() * direction.getZ());
        for (double travelled = 0; travelled <= maxDistance; travelled += 0.05) {
            double x = start.getX() + direction.getX() / length * travelled;
            double y = start.getY() + direction.getY() / length * travelled;
            double z = start.getZ() + direction.getZ() / length * travelled;
            Pos pos = new Pos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
            if (typeAt(pos) != Material.AIR) return new RayTraceResult(new Vector(x, y, z), new StandInBlock(pos));
        }
        return null;
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // The stand-in has no sound.
    }

    @Override
    public String toString() {
        return "StandInWorld{name=" + name + "}";
    }

    private record ChunkAt(World world, int chunkX, int chunkZ) implements Chunk {
        @Override
        public int getX() {
            return chunkX;
        }

        @Override
        public int getZ() {
            return chunkZ;
        }

        @Override
        public World getWorld() {
            return world;
        }
    }

    /** A block, which is also its own state: both read the metadata kept at its place. */
    private class StandInBlock implements Block, BlockState {
        private final Pos pos;

        StandInBlock(Pos pos) {
            this.pos = pos;
        }

        @Override
        public Material getType() {
            return typeAt(pos);
        }

        @Override
        public void setType(Material type) {
            blocks.put(pos, type);
        }

        @Override
        public BlockState getState() {
            // Changes made through the state apply at once; Bukkit returns a snapshot that takes
            // effect only on update().
            return this;
        }

        @Override
        public Location getLocation() {
            return new Location(StandInWorld.this, pos.x(), pos.y(), pos.z());
        }

        @Override
        public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
            // Each set replaces the whole list for the key, where Bukkit keeps one value per
            // owning plugin.
            metadata.computeIfAbsent(pos, p -> new HashMap<>()).put(metadataKey, List.of(newMetadataValue));
        }

        @Override
        public List<MetadataValue> getMetadata(String metadataKey) {
            return metadata.getOrDefault(pos, Map.of()).getOrDefault(metadataKey, List.of());
        }

        @Override
        public boolean hasMetadata(String metadataKey) {
            return !getMetadata(metadataKey).isEmpty();
        }
    }
}
