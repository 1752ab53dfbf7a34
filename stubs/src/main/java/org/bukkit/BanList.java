// Stand-in for the Bukkit 1.21.1 API (stubs/).
package org.bukkit;

import java.util.Date;

public interface BanList<T> {
    /**
     * Bukkit also defines IP and PROFILE; this stub has only NAME.
     */
    enum Type { NAME }

    <E extends BanEntry<? super T>> E getBanEntry(String target);

    BanEntry<T> addBan(String target, String reason, Date expires, String source);

    boolean isBanned(String target);

    void pardon(String target);
}
