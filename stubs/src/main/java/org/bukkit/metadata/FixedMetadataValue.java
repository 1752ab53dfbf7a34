// Stand-in for the Bukkit 1.21.1 API (stubs/).
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
    private final Object value;

    /**
     * The plugin is ignored; Bukkit keeps it as the owner.
     */
    public FixedMetadataValue(Plugin owningPlugin, Object value) {
        this.value = value;
    }

    @Override
    public Object value() {
        return value;
    }

    @Override
    public String asString() {
        return String.valueOf(value);
    }
}
