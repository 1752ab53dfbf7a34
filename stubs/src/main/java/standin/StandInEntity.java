// Stand-in server (stubs/): an entity with a place and nothing more; primed TNT and dropped items stay where they appeared.
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.util.Vector;

class StandInEntity implements Entity {
    private final UUID uniqueId;
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private int fireTicks;
    private float fallDistance;

    StandInEntity(UUID uniqueId, Location location) {
        this.uniqueId = uniqueId;
        this.location = location.clone();
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean teleport(Location location) {
        this.location = location.clone();
        return true;
    }

    @Override
    public void setVelocity(Vector velocity) {
        // Only stored; this class never moves the entity by it.
        this.velocity = velocity;
    }

    @Override
    public void setFireTicks(int ticks) {
        this.fireTicks = ticks;
    }

    @Override
    public void setFallDistance(float distance) {
        this.fallDistance = distance;
    }

    /**
     * Always false in this stub, unlike a server, where removed or killed entities report true.
     */
    @Override
    public boolean isDead() {
        return false;
    }

    static class Dropped extends StandInEntity implements Item {
        Dropped(Location location) {
            super(UUID.randomUUID(), location);
        }
    }

    static class Tnt extends StandInEntity implements TNTPrimed {
        /**
         * Only stored; this class neither counts it down nor explodes the TNT.
         */
        private int fuseTicks = 80;

        Tnt(Location location) {
            super(UUID.randomUUID(), location);
        }

        @Override
        public void setFuseTicks(int fuseTicks) {
            this.fuseTicks = fuseTicks;
        }
    }
}
