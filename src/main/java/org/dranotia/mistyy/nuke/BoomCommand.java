/*
 * Gives operators fishing rods tagged with a persistent "boom_type" string, either one at a time
 * or 27 to a shulker box, and turns that tag into a TNT strike when a tagged rod is right-clicked.
 * onCommand checks the sender, operator status and arguments, then calls giveRod or giveShulker.
 * onPlayerInteract reads the tag back with the same NamespacedKey, so a rod keeps its type across
 * inventories and saves. Both strikes aim through getTargetLocation: performStab drops a column of
 * instant TNT and damages nearby creatures at once, while performNuke schedules rings of fused TNT
 * and a later damage pass. Config values are read only once, in the constructor, and the class
 * must be registered as both command executor and event listener.
 */
package org.dranotia.mistyy.nuke;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.ShulkerBox;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class BoomCommand implements CommandExecutor, Listener {

    private final JavaPlugin plugin;
    /**
     * Maps each player's UUID to a last-use time in epoch milliseconds, which onPlayerInteract
     * compares against COOLDOWN_MS.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    /**
     * At 0, the time since a recorded use is never below this limit unless the clock steps back,
     * so no use is blocked.
     */
    private final long COOLDOWN_MS = 0L;

    /**
     * The same key is written by giveRod and giveShulker and read in onPlayerInteract, so renaming
     * "boom_type" stops existing rods from being recognised.
     */
    private final NamespacedKey key;
    /**
     * Used only for the small sideways jitter of the stab column.
     */
    private final Random random = new Random();

    // Config
    private double STAB_DAMAGE;
    /**
     * Passed as all three half-extents to getNearbyEntities, so the hit area is a cube of side
     * 2×radius, not a sphere.
     */
    private double STAB_RADIUS;
    private int NUKE_TNT_COUNT;
    /**
     * Half-size of the cube for the nuke's delayed damage pass.
     */
    private double NUKE_RADIUS;
    /**
     * Height in blocks above the target where the nuke rings spawn.
     */
    private int NUKE_SPAWN_HEIGHT;
    /**
     * Fuse for every nuke TNT, and also the base of the damage-pass delay.
     */
    private int NUKE_FUSE_TICKS;

    public BoomCommand(JavaPlugin plugin) {
        this.plugin = plugin;
        this.key = new NamespacedKey(plugin, "boom_type");

        // Load config values
        this.STAB_DAMAGE = plugin.getConfig().getDouble("Stab_Damage", 150.0);
        // Config paths are case-sensitive, and a missing key falls back to the second argument;
        // for example, with no Stab_Radius the radius becomes 10.0.
        this.STAB_RADIUS = plugin.getConfig().getDouble("Stab_Radius", 10.0);
        this.NUKE_TNT_COUNT = plugin.getConfig().getInt("Nuke_Tnt_count", 150);
        this.NUKE_RADIUS = plugin.getConfig().getDouble("Nuke_Radius", 20.0);
        this.NUKE_SPAWN_HEIGHT = plugin.getConfig().getInt("Nuke_Spawn_Height", 50);
        this.NUKE_FUSE_TICKS = plugin.getConfig().getInt("Nuke_Fuse_Tick", 80);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The pattern variable binds the Player for the rest of the method, and the console only
        // gets the text reply.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }

        // Non-operators get a generic reply and no items.
        if (!player.isOp()) {
            player.sendMessage("Unknown Command");
            return true;
        }

        if (args.length < 1 || args.length > 2) {
            player.sendMessage("Usage: /boom <stab|nuke|stab_shulker|nuke_shulker> [amount]");
            return true;
        }

        // Lowercasing with Locale.ROOT keeps the match independent of the server locale.
        String sub = args[0].toLowerCase(Locale.ROOT);
        int amount = 1;

        // For "/boom stab 3" the amount is 3, "0" or "-2" is rejected, and "abc" throws
        // NumberFormatException. The shulker options ignore the amount and always give one box.
        if (args.length == 2) {
            try {
                amount = Integer.parseInt(args[1]);
                if (amount <= 0) {
                    player.sendMessage("§cAmount must be a positive number.");
                    return true;
                }
            } catch (NumberFormatException e) {
                player.sendMessage("§cInvalid amount.");
                return true;
            }
        }

        switch (sub) {
            case "stab":
                giveRod(player, "Stab", "§cStab Rod", amount);
                player.sendMessage("§aGiven " + amount + " Stab rod(s).");
                break;
            case "nuke":
                giveRod(player, "Nuke", "§cNuke Rod", amount);
                player.sendMessage("§aGiven " + amount + " Nuke rod(s).");
                break;
            case "stab_shulker":
                giveShulker(player, "stab");
                player.sendMessage("§aGiven a Stab Shulker Box.");
                break;
            case "nuke_shulker":
                giveShulker(player, "nuke");
                player.sendMessage("§aGiven a Nuke Shulker Box.");
                break;
            default:
                player.sendMessage("Invalid option. Use 'stab', 'nuke', 'stab_shulker', or 'nuke_shulker'.");
        }
        return true;
    }

    /**
     * Builds a new stack on each pass, so every rod is a separate item. If the meta is null, the
     * method returns and keeps any rods already given.
     */
    private void giveRod(Player player, String typeValue, String displayName, int amount) {
        for (int i = 0; i < amount; i++) {
            ItemStack rod = new ItemStack(Material.FISHING_ROD);
            ItemMeta meta = rod.getItemMeta();
            if (meta == null) return;

            meta.setDisplayName(displayName);
            meta.setLore(Arrays.asList(
                    "Right-click to activate " + typeValue.toLowerCase(),
                    "OP only"
            ));
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

            // The damage is set only when this meta supports durability.
            if (meta instanceof Damageable) {
                Damageable damageable = (Damageable) meta;
                damageable.setDamage(63); // Max durability before breaking
            }

            // The stored value must match the case-sensitive "Stab" or "Nuke" labels in
            // onPlayerInteract.
            meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, typeValue);
            rod.setItemMeta(meta);
            // Rods that do not fit in the inventory are dropped at the player's feet.
            player.getInventory().addItem(rod).values().forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
        }
    }

    /**
     * Any type other than "stab" produces a nuke box.
     */
    private void giveShulker(Player player, String type) {
        ItemStack box = new ItemStack(Material.BLUE_SHULKER_BOX);
        ItemMeta meta = box.getItemMeta();
        if (meta instanceof BlockStateMeta) {
            BlockStateMeta blockMeta = (BlockStateMeta) meta;
            // getBlockState returns a copy, so the filled inventory only takes effect after
            // setBlockState and setItemMeta below.
            ShulkerBox shulker = (ShulkerBox) blockMeta.getBlockState();

            if (type.equals("stab")) {
                // A shulker box has 27 slots, so one rod fills each slot.
                for (int i = 0; i < 27; i++) {
                    ItemStack rod = new ItemStack(Material.FISHING_ROD);
                    ItemMeta rodMeta = rod.getItemMeta();
                    if (rodMeta != null) {
                        rodMeta.setDisplayName("§cStab Rod");
                        rodMeta.setLore(Arrays.asList("Right-click to activate stab", "OP only"));
                        rodMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                        if (rodMeta instanceof Damageable) {
                            Damageable dmg = (Damageable) rodMeta;
                            dmg.setDamage(63);
                        }
                        rodMeta.getPersistentDataContainer().set(key, PersistentDataType.STRING, "Stab");
                        rod.setItemMeta(rodMeta);
                        shulker.getInventory().setItem(i, rod);
                    }
                }
                blockMeta.setDisplayName("§9§lStab Shulker Box");
            } else {
                for (int i = 0; i < 27; i++) {
                    ItemStack rod = new ItemStack(Material.FISHING_ROD);
                    ItemMeta rodMeta = rod.getItemMeta();
                    if (rodMeta != null) {
                        rodMeta.setDisplayName("§cNuke Rod");
                        rodMeta.setLore(Arrays.asList("Right-click to activate nuke", "OP only"));
                        rodMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                        if (rodMeta instanceof Damageable) {
                            Damageable dmg = (Damageable) rodMeta;
                            dmg.setDamage(63);
                        }
                        rodMeta.getPersistentDataContainer().set(key, PersistentDataType.STRING, "Nuke");
                        rod.setItemMeta(rodMeta);
                        shulker.getInventory().setItem(i, rod);
                    }
                }
                blockMeta.setDisplayName("§9§lNuke Shulker Box");
            }

            // Writes the edited copy back into the item meta. Without this, the box would arrive
            // empty.
            blockMeta.setBlockState(shulker);
            box.setItemMeta(blockMeta);
            player.getInventory().addItem(box).values().forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
        } else {
            // If the meta is not a BlockStateMeta, a plain unnamed box is given instead.
            player.getInventory().addItem(box).values().forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
        }
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Left clicks and physical actions return early, so they behave as in vanilla.
        if (!event.getAction().equals(Action.RIGHT_CLICK_AIR) && !event.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
            return;
        }

        ItemStack item = event.getItem();
        if (item == null || !item.getType().equals(Material.FISHING_ROD)) return;

        ItemMeta meta = item.getItemMeta();
        // Untagged rods return before any cancel, so they still fish normally.
        if (meta == null || !meta.getPersistentDataContainer().has(key, PersistentDataType.STRING)) return;

        String boomType = meta.getPersistentDataContainer().get(key, PersistentDataType.STRING);

        Player player = event.getPlayer();

        // For a non-operator, the tagged rod is blocked from casting and fires nothing.
        if (!player.isOp()) {
            event.setCancelled(true);
            return;
        }

        // Cooldown check
        if (cooldowns.containsKey(player.getUniqueId())) {
            long lastUse = cooldowns.get(player.getUniqueId());
            if (System.currentTimeMillis() - lastUse < COOLDOWN_MS) {
                player.sendMessage("§cThis item is on cooldown. Please wait.");
                event.setCancelled(true);
                return;
            }
        }

        // Cancelling stops the rod from casting a bobber alongside the strike.
        event.setCancelled(true);

        // An unknown tag still reaches the durability step below.
        switch (boomType) {
            case "Stab":
                performStab(player);
                break;
            case "Nuke":
                performNuke(player);
                break;
            default:
                player.sendMessage("§cUnknown boom type on this rod.");
        }

        // Damage durability on rod (increase damage)
        if (meta instanceof Damageable) {
            Damageable damageable = (Damageable) meta;
            // Rods are created at damage 63, so on the first use newDamage becomes 64 and the else
            // branch takes one rod from the stack. Each rod therefore fires once.
            int currentDamage = damageable.getDamage();
            int newDamage = currentDamage + 1;
            if (newDamage <= 63) { // Don't remove item, just update damage
                damageable.setDamage(newDamage);
                // The meta is a copy, so the new damage only sticks once it is written back.
                item.setItemMeta(meta);
            } else {
                // Rod broke, remove one from inventory
                item.setAmount(item.getAmount() - 1);
            }
        }
    }

    private void performStab(Player player) {
        // Falls back to a point 50 blocks along the view line when no block is hit within 100,
        // even if that point is in mid-air.
        Location target = getTargetLocation(player, 100);
        if (target == null) {
            Location eye = player.getEyeLocation();
            Vector dir = eye.getDirection().normalize();
            target = eye.clone().add(dir.multiply(50));
        }

        // Snap to highest block on that column (X,Z)
        World world = target.getWorld();
        int x = target.getBlockX();
        int z = target.getBlockZ();
        // Uses only the column: a target at X 10.7 becomes block 10 and then 10.5, the centre of
        // the block, one above the highest block.
        int highestY = world.getHighestBlockYAt(x, z);
        target = new Location(world, x + 0.5, highestY + 1, z + 0.5);

        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 1.0f, 1.0f);

        // Column of primed TNT from just above the target downward
        Location top = target.clone().add(0, 1, 0);
        // Spawns 250 TNT one block apart, from highestY+2 down to highestY-247, each shifted at
        // most 0.4 blocks sideways.
        for (int i = 0; i < 250; i++) {
            double offsetX = (random.nextDouble() - 0.5) * 0.8;
            double offsetZ = (random.nextDouble() - 0.5) * 0.8;
            Location loc = top.clone().add(offsetX, -i, offsetZ);
            TNTPrimed tnt = world.spawn(loc, TNTPrimed.class);
            tnt.setFuseTicks(0); // instant explode
        }

        // Damage entities in impact radius
        for (Entity e : target.getWorld().getNearbyEntities(target, STAB_RADIUS, STAB_RADIUS, STAB_RADIUS)) {
            if (e == player) continue;
            if (e instanceof LivingEntity) {
                ((LivingEntity) e).damage(STAB_DAMAGE, player);
            }
        }

        player.sendMessage("§cStab fired at highest block (Y=" + highestY + ").");
    }

    private void performNuke(Player player) {
        // Falls back to 60 blocks ahead of the player's feet rather than their eyes when the trace
        // misses within 120 blocks.
        Location target = getTargetLocation(player, 120);
        if (target == null) {
            target = player.getLocation().add(player.getEyeLocation().getDirection().multiply(60));
        }

        // Play sound
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_WITHER_SHOOT, 1.0f, 0.5f);
        player.sendMessage("§cNuke launched!");

        // Gives the anonymous runnable an effectively final reference to the target.
        Location finalTarget = target;

        // Spawn TNT rings NUKE_SPAWN_HEIGHT blocks above the target
        new BukkitRunnable() {
            @Override
            public void run() {
                // runTask runs this block on the next server tick, on the main thread.
                World world = finalTarget.getWorld();
                if (world == null) return;

                Location center = finalTarget.clone().add(0, NUKE_SPAWN_HEIGHT, 0);

                // Target rings (radius from target center + TNT count per ring)
                double[] targetRadii = {
                        2.0,   // ring 1 - close blocks
                        3.3,   // ring 2
                        4.6,   // ring 3
                        5.9,   // ring 4
                        7.2,   // ring 5
                        8.5,   // ring 6
                        9.8,   // ring 7
                        11.1,  // ring 8
                        12.4,  // ring 9
                        13.7   // ring 10
                };
                // Ten rings, each with 8 more TNT than the last, for 600 in total. The counts line
                // up index by index with targetRadii.
                int[] counts = {24, 32, 40, 48, 56, 64, 72, 80, 88, 96};

                for (int r = 0; r < targetRadii.length; r++) {
                    double targetRadius = targetRadii[r];
                    int points = counts[r];

                    for (int i = 0; i < points; i++) {
                        // The points are evenly spaced around each ring; ring 1's 24 points sit 15
                        // degrees apart.
                        double angle = 2 * Math.PI * i / points;
                        double dirX = Math.cos(angle);
                        double dirZ = Math.sin(angle);

                        TNTPrimed tnt = world.spawn(center, TNTPrimed.class);
                        // All TNT shares one fuse, so the rings go off together.
                        tnt.setFuseTicks(NUKE_FUSE_TICKS);

                        // Horizontal speed in blocks per tick grows with the ring radius: 2.0
                        // gives 0.2 and 13.7 gives 1.37. Vertical speed starts at 0, so only
                        // gravity brings the TNT down.
                        double speed = targetRadius / 10.0;
                        tnt.setVelocity(new Vector(dirX * speed, 0, dirZ * speed));
                    }
                }

                // The delay is scheduled when the TNT spawns, so with the default fuse of 80 it
                // runs 100 ticks later, about one second after the blasts. The damage is fixed at
                // 100.0 rather than read from the config.
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        // The damage pass uses a cube of half-size NUKE_RADIUS around the target.
                        // It skips the shooter and credits them with the damage.
                        for (Entity e : finalTarget.getWorld().getNearbyEntities(finalTarget, NUKE_RADIUS, NUKE_RADIUS, NUKE_RADIUS)) {
                            if (e == player) continue;
                            if (e instanceof LivingEntity) {
                                ((LivingEntity) e).damage(100.0, player);
                            }
                        }
                    }
                }.runTaskLater(plugin, NUKE_FUSE_TICKS + 20);
            }
        }.runTask(plugin);
    }

    private Location getTargetLocation(Player player, int maxDistance) {
        Location eye = player.getEyeLocation();
        Vector direction = eye.getDirection().normalize();

        World world = player.getWorld();
        // Fluids are ignored, and passing true skips passable blocks such as grass. The method
        // returns null when nothing solid is hit within maxDistance.
        RayTraceResult result = world.rayTraceBlocks(eye, direction, maxDistance, FluidCollisionMode.NEVER, true);
        if (result == null || result.getHitBlock() == null) return null;

        // Adding 0.5 on each axis moves the block's corner coordinate to the centre of the block.
        return result.getHitBlock().getLocation().add(0.5, 0.5, 0.5);
    }
}
