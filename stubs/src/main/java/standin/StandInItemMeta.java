// Stand-in server (stubs/): item meta with name, lore, flags, damage and persistent data, and a shulker box's state.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.BlockState;
import org.bukkit.block.ShulkerBox;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

class StandInItemMeta implements Damageable {
    private String displayName;
    private List<String> lore;
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private int damage;
    private DataContainer data = new DataContainer();

    @Override
    public String getDisplayName() {
        // As on a server, an item without a name has the empty name.
        return displayName == null ? "" : displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        Collections.addAll(flags, itemFlags);
    }

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void setDamage(int damage) {
        this.damage = damage;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copy.setLore(lore);
            copy.flags = EnumSet.copyOf(flags);
            copy.data = new DataContainer();
            copy.data.values.putAll(data.values);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public String toString() {
        return (displayName == null ? "" : " name=\"" + displayName + "\"") + (lore == null ? "" : " lore=" + lore)
                + (flags.isEmpty() ? "" : " flags=" + flags) + (damage == 0 ? "" : " damage=" + damage)
                + (data.values.isEmpty() ? "" : " data=" + data.values);
    }

    static String describe(ItemStack item) {
        return item.getType() + " x" + item.getAmount() + (item.hasItemMeta() ? item.getItemMeta().toString() : "");
    }

    private static class DataContainer implements PersistentDataContainer {
        private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

        @Override
        public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
            values.put(key, value);
        }

        @Override
        public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
            return type.getPrimitiveType().isInstance(values.get(key));
        }

        @Override
        public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
            // A value of another type gives null here; a server's container throws
            // IllegalArgumentException instead.
            return has(key, type) ? type.getComplexType().cast(values.get(key)) : null;
        }
    }

    /** The meta of a shulker box item, which keeps a copy of the box's block state. */
    static class OfShulkerBox extends StandInItemMeta implements BlockStateMeta {
        private BoxState state = new BoxState(new StandInInventory(27, "Shulker Box"));

        @Override
        public BlockState getBlockState() {
            return new BoxState(state.inventory.copy());
        }

        @Override
        public void setBlockState(BlockState blockState) {
            state = new BoxState(((BoxState) blockState).inventory.copy());
        }

        @Override
        public OfShulkerBox clone() {
            OfShulkerBox copy = (OfShulkerBox) super.clone();
            copy.state = (BoxState) getBlockState();
            return copy;
        }

        @Override
        public String toString() {
            Map<String, Long> held = IntStream.range(0, 27).mapToObj(state.inventory::getItem)
                    .filter(item -> item != null).map(StandInItemMeta::describe)
                    .collect(Collectors.groupingBy(Function.identity(), LinkedHashMap::new, Collectors.counting()));
            return super.toString() + " holds=" + held;
        }
    }

    /** A shulker box that is not placed: it has an inventory but no place, so no metadata. */
    private record BoxState(StandInInventory inventory) implements ShulkerBox {
        @Override
        public Inventory getInventory() {
            return inventory;
        }

        @Override
        public Material getType() {
            // Always blue, whatever the item's material; a server gives the box's own colour.
            return Material.BLUE_SHULKER_BOX;
        }

        @Override
        public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
            throw new IllegalStateException("The blockState must be placed to call this method");
        }

        @Override
        public List<MetadataValue> getMetadata(String metadataKey) {
            throw new IllegalStateException("The blockState must be placed to call this method");
        }

        @Override
        public boolean hasMetadata(String metadataKey) {
            throw new IllegalStateException("The blockState must be placed to call this method");
        }
    }
}
