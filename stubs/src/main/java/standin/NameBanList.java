// Stand-in server (stubs/): the name ban list, in memory.
package standin;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.BanEntry;
import org.bukkit.BanList;

class NameBanList implements BanList<Object> {
    /**
     * Bans live only in memory.
     */
    private final Map<String, BanEntry<Object>> entries = new HashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <E extends BanEntry<? super Object>> E getBanEntry(String target) {
        return (E) entries.get(target.toLowerCase(Locale.ROOT));
    }

    @Override
    public BanEntry<Object> addBan(String target, String reason, Date expires, String source) {
        // Expiry and source are ignored, so this ban never lapses.
        BanEntry<Object> entry = () -> reason == null ? "Banned by an operator." : reason;
        entries.put(target.toLowerCase(Locale.ROOT), entry);
        return entry;
    }

    @Override
    public boolean isBanned(String target) {
        return entries.containsKey(target.toLowerCase(Locale.ROOT));
    }

    @Override
    public void pardon(String target) {
        entries.remove(target.toLowerCase(Locale.ROOT));
    }
}
