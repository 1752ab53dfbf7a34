// Stand-in server (stubs/): a player who joins, chats, dies, respawns and opens windows; no network.
package standin;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Joining, quitting and kicking fire no PlayerJoinEvent, PlayerQuitEvent or PlayerKickEvent here,
 * unlike Bukkit.
 */
class StandInPlayer extends StandInEntity implements Player {
    private final StandInServer server;
    private final String name;
    private final StandInInventory.OfPlayer inventory = new StandInInventory.OfPlayer();
    private StandInInventory.View window;
    private ItemStack cursor;
    private boolean online;
    private boolean dead;
    private GameMode gameMode = GameMode.SURVIVAL;
    private double health = 20;
    private int foodLevel = 20;
    private float saturation = 5;
    private float exhaustion;
    private float exp;
    private int level;
    private int remainingAir = 300;

    StandInPlayer(StandInServer server, String name, Location spawn) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), spawn);
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[to " + name + "] " + message);
    }

    @Override
    public boolean isOp() {
        return server.isOperator(name);
    }

    /** Operators hold every permission; the plugin's permissions default to operators. */
    @Override
    public boolean hasPermission(String permission) {
        return isOp();
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    void join() {
        online = true;
    }

    void quit() {
        closeInventory();
        online = false;
    }

    @Override
    public void kickPlayer(String message) {
        server.print("[kicked " + name + "] " + message);
        quit();
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // The stand-in has no sound.
    }

    @Override
    public Location getBedSpawnLocation() {
        return null; // the stand-in world has no beds
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public void damage(double amount, Entity source) {
        // No damage event is fired and armour does not reduce the amount, unlike Bukkit.
        if (!dead) setHealth(Math.max(0, health - amount));
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double health) {
        // Any value is taken here, where Bukkit throws for a value below zero or above the maximum
        // health.
        this.health = health;
        if (health <= 0) die();
    }

    /** The death event, then its death message to everyone. */
    void die() {
        if (dead) return;
        dead = true;
        health = 0;
        // The inventory stays where it is, where the game drops it at death unless the
        // keepInventory rule is on.
        PlayerDeathEvent event = new PlayerDeathEvent(this, name + " died");
        server.callEvent(event);
        String message = event.getDeathMessage();
        if (message != null && !message.isEmpty()) server.broadcastMessage(message);
    }

    /** Only a dead player who is online respawns: the respawn event, then the move to where it points. */
    void respawn() {
        if (!dead || !online) return;
        dead = false;
        health = 20;
        foodLevel = 20;
        PlayerRespawnEvent event = new PlayerRespawnEvent(this, getWorld().getSpawnLocation());
        server.callEvent(event);
        teleport(event.getRespawnLocation());
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void respawn() {
                StandInPlayer.this.respawn();
            }
        };
    }

    @Override
    public Location getEyeLocation() {
        return getLocation().add(0, 1.62, 0);
    }

    @Override
    public void setRemainingAir(int ticks) {
        this.remainingAir = ticks;
    }

    @Override
    public Collection<PotionEffect> getActivePotionEffects() {
        return List.of(); // the stand-in gives no potion effects
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        // nothing to remove: see getActivePotionEffects
    }

    @Override
    public StandInInventory.OfPlayer getInventory() {
        return inventory;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        // No InventoryOpenEvent is fired here, unlike Bukkit, where a listener can cancel the
        // opening.
        window = new StandInInventory.View((StandInInventory) inventory, this);
        return window;
    }

    /** Closing fires InventoryCloseEvent; an item on the cursor goes back to the inventory. */
    @Override
    public void closeInventory() {
        if (window == null) return;
        InventoryView closed = window;
        window = null;
        server.callEvent(new InventoryCloseEvent(closed));
        if (cursor != null) inventory.addItem(cursor);
        cursor = null;
    }

    /** A left click: the click event, then, unless it is cancelled, the cursor and the slot swap. */
    void click(int rawSlot) {
        InventoryView view = window;
        if (view == null) throw new IllegalStateException(name + " has no open window");
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot);
        server.callEvent(event);
        if (event.isCancelled()) return;
        ItemStack taken = view.getItem(rawSlot);
        // Only a swap: unlike the game, a left click here never merges matching stacks.
        view.setItem(rawSlot, cursor);
        cursor = taken;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        this.gameMode = mode;
    }

    @Override
    public int getFoodLevel() {
        return foodLevel;
    }

    @Override
    public void setFoodLevel(int value) {
        this.foodLevel = value;
    }

    @Override
    public void setSaturation(float value) {
        this.saturation = value;
    }

    @Override
    public void setExhaustion(float value) {
        this.exhaustion = value;
    }

    @Override
    public void setExp(float exp) {
        this.exp = exp;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    /** What "show NAME" prints: the player's state, inventory and open window. */
    String describe() {
        Location at = getLocation();
        StringBuilder text = new StringBuilder(String.format(Locale.ROOT,
                "%s: %s health=%.1f food=%d saturation=%.1f level=%d exp=%.1f air=%d at %s %.2f/%.2f/%.2f %s %s%s",
                name, gameMode, health, foodLevel, saturation, level, exp, remainingAir, getWorld().getName(),
                at.getX(), at.getY(), at.getZ(), dead ? "dead" : "alive", online ? "online" : "offline",
                isOp() ? " op" : ""));
        describeSlots(text, "slot", inventory);
        if (cursor != null) text.append("\n  cursor: ").append(StandInItemMeta.describe(cursor));
        if (window != null) {
            text.append("\n  window \"").append(window.getTitle()).append('"');
            describeSlots(text, "window slot", window.getTopInventory());
        }
        return text.toString();
    }

    private static void describeSlots(StringBuilder text, String label, Inventory inventory) {
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            if (item != null) text.append("\n  ").append(label).append(' ').append(i).append(": ")
                    .append(StandInItemMeta.describe(item));
        }
    }
}
