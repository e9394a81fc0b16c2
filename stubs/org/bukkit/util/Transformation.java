// Stand-in for the Bukkit server API.
package org.bukkit.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class Transformation {
    private final Vector3f translation, scale; private final Quaternionf leftRotation;
    /**
     * Bukkit's constructor also takes a right rotation after scale, and this stub keeps none.
     */
    public Transformation(Vector3f translation, Quaternionf leftRotation, Vector3f scale) { this.translation = new Vector3f(translation); this.leftRotation = new Quaternionf(leftRotation); this.scale = new Vector3f(scale); }
    public Vector3f getTranslation() { return translation; }
    public Quaternionf getLeftRotation() { return leftRotation; }
    public Vector3f getScale() { return scale; }
    @Override public String toString() {
        DecimalFormat f = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
        return "translation " + translation.toString(f) + " rotation " + leftRotation.toString(f) + " scale " + scale.toString(f);
    }
}
