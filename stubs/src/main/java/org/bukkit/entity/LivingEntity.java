// Stand-in for the Bukkit 1.21.1 API (stubs/).
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface LivingEntity extends Entity {
    void damage(double amount, Entity source);

    double getHealth();

    void setHealth(double health);

    Location getEyeLocation();

    void setRemainingAir(int ticks);

    Collection<PotionEffect> getActivePotionEffects();

    void removePotionEffect(PotionEffectType type);
}
