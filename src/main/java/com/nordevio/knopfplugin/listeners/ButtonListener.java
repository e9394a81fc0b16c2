/*
 * Turns right-clicks on interaction entities tagged with a button_id into button presses.
 * onInteract looks for a block display within half a block that has the same id, makes it sink and
 * rise, plays a click sound, and runs the commands listed under buttons.<id>.commands from the
 * console, with %player% replaced. The animatingButtons set is shared between the handler and the
 * scheduled tasks, and it stops repeat presses while an animation runs. If no matching display is
 * found, the sound and commands still run but no lock is taken.
 */
package com.nordevio.knopfplugin.listeners;

import com.nordevio.knopfplugin.KnopfPlugin;
import com.nordevio.knopfplugin.commands.EBCommand;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Interaction;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Transformation;
import org.joml.Vector3f;

public class ButtonListener implements Listener {

    private final KnopfPlugin plugin;
    /**
     * Holds the ids of buttons whose display is moving. playSmoothAnimation adds an id, and the
     * last delayed task removes it.
     */
    private final Set<String> animatingButtons = new HashSet<>();

    public ButtonListener(KnopfPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInteract(PlayerInteractEntityEvent event) {
        if (!(event.getRightClicked() instanceof Interaction interaction)) return;

        String id = interaction.getPersistentDataContainer().get(new NamespacedKey(plugin, "button_id"), PersistentDataType.STRING);
        // A press on a locked id returns here before the sound or the commands, so the commands
        // cannot fire again during one animation.
        if (id == null || animatingButtons.contains(id)) return;

        // Visueller Druck
        for (Entity nearby : interaction.getNearbyEntities(0.5, 0.5, 0.5)) {
            if (nearby instanceof BlockDisplay display) {
                if (id.equals(nearby.getPersistentDataContainer().get(new NamespacedKey(plugin, "button_id"), PersistentDataType.STRING))) {
                    playSmoothAnimation(display, id);
                    // Only the first matching display within range is animated.
                    break;
                }
            }
        }

        event.getPlayer().playSound(interaction.getLocation(), Sound.BLOCK_STONE_BUTTON_CLICK_ON, 1.0f, 1.2f);

        List<String> commands = plugin.getConfig().getStringList("buttons." + id + ".commands");
        // getStringList gives an empty list when the key is missing, so an unconfigured id only
        // animates and clicks.
        commands.forEach(cmd -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                cmd.replace("%player%", event.getPlayer().getName())));
    }

    private void playSmoothAnimation(BlockDisplay display, String id) {
        animatingButtons.add(id);

        // All timings are in ticks. With the defaults, the press interpolates over 2 ticks, the
        // return starts at tick 5, and the lock is released at tick 7.
        int speedIn = plugin.getConfig().getInt("buttons." + id + ".speedIn", 2);
        int sleep = plugin.getConfig().getInt("buttons." + id + ".sleep", 3);
        int speedOut = plugin.getConfig().getInt("buttons." + id + ".speedOut", 2);

        Transformation trans = display.getTransformation();
        // Only the x scale is read, so the centring assumes a uniform scale; scale 0.2 gives a
        // base of (-0.1, 0.05, -0.1) at yaw 0 and a push of -0.012.
        float scale = trans.getScale().x;

        // Basis Position (Zentriert am Spawn-Punkt)
        Vector3f basePos = new Vector3f(-scale / 2f, 0.05f, -scale / 2f).rotateY(EBCommand.getYaw(trans.getLeftRotation()));
        // Druck-Vektor, mit der linken Rotation des Displays gedreht
        Vector3f push = new Vector3f(0, -0.06f * scale, 0);
        trans.getLeftRotation().transform(push);

        // 1. REIN DRÜCKEN
        trans.getTranslation().set(basePos).add(push);
        display.setTransformation(trans);
        display.setInterpolationDuration(speedIn);
        display.setInterpolationDelay(0);

        // 2. ZURÜCK NACH OBEN (Nach Wartezeit)
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            Transformation back = display.getTransformation();
            // Reusing the captured basePos drops the push, so the display returns to the same
            // offset it was pressed from.
            back.getTranslation().set(basePos);
            display.setTransformation(back);
            display.setInterpolationDuration(speedOut);
            display.setInterpolationDelay(0);

            // Sperre nach Rückkehr lösen
            Bukkit.getScheduler().runTaskLater(plugin, () -> animatingButtons.remove(id), speedOut);
        }, speedIn + sleep);
    }
}
