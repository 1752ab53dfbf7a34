// Stand-in for the Bukkit 1.21.1 API (stubs/).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public interface Entity {
    Location getLocation();

    World getWorld();

    UUID getUniqueId();

    boolean teleport(Location location);

    void setVelocity(Vector velocity);

    void setFireTicks(int ticks);

    void setFallDistance(float distance);

    boolean isDead();
}
