// Stand-in for the Bukkit 1.21.1 API (stubs/).
package org.bukkit.event.block;

public enum Action { RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK }
