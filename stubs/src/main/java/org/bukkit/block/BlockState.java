// Stand-in for the Bukkit 1.21.1 API (stubs/).
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.metadata.Metadatable;

public interface BlockState extends Metadatable {
    Material getType();
}
