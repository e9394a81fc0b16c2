// Stand-in for the Bukkit server API.
package org.bukkit;

public enum Sound { BLOCK_STONE_BUTTON_CLICK_ON }
