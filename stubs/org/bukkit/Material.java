// Stand-in for the Bukkit server API.
package org.bukkit;

import java.util.Arrays;
import org.bukkit.block.data.BlockData;

public enum Material {
    STONE, OAK_PLANKS, GOLD_BLOCK, REDSTONE_BLOCK, DIAMOND(false), STICK(false);
    private final boolean block;
    Material() { this(true); }
    Material(boolean block) { this.block = block; }
    public boolean isBlock() { return block; }
    public BlockData createBlockData() { return () -> this; }
    /**
     * Bukkit also accepts a minecraft: prefix here, while this stub only compares names, ignoring
     * case.
     */
    public static Material matchMaterial(String name) { return Arrays.stream(values()).filter(m -> m.name().equalsIgnoreCase(name)).findFirst().orElse(null); }
}
