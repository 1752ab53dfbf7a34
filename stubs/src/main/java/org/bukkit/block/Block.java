// Stand-in for the Bukkit 1.21.1 API (stubs/).
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.metadata.Metadatable;

public interface Block extends Metadatable {
    Material getType();

    void setType(Material type);

    BlockState getState();

    Location getLocation();
}
