// Stand-in for the Bukkit server API.
package org.bukkit.entity;

import org.bukkit.block.data.BlockData;
import org.bukkit.util.Transformation;

/**
 * Declares only block, transformation and interpolation members.
 */
public interface BlockDisplay extends Entity {
    void setBlock(BlockData block);
    Transformation getTransformation();
    void setTransformation(Transformation transformation);
    void setInterpolationDuration(int ticks);
    void setInterpolationDelay(int ticks);
}
