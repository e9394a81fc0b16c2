/*
 * Handles the /easybuttons subcommands that create and edit buttons. Each button is a BlockDisplay
 * plus an Interaction entity, both tagged with the same id under the plugin's "button_id" key in
 * their persistent data. Create and select record an id per player, and move, rotate, tilt, scale,
 * anim and command act on that recorded id. Entity edits scan every entity in the player's current
 * world for the tag. Timing values and command lists are stored under "buttons.<id>" in the config
 * and saved right away, and tab completion offers subcommands, block names and configured ids.
 */
package com.nordevio.knopfplugin.commands;

import com.nordevio.knopfplugin.KnopfPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class EBCommand implements CommandExecutor, TabCompleter {
    private final KnopfPlugin plugin;
    /**
     * Maps a player's UUID to the id they last created or selected. It is held in memory only, and
     * select stores whatever id is typed without checking that it exists.
     */
    private final Map<UUID, String> selectedButtons = new HashMap<>();

    public EBCommand(KnopfPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-player senders get no reply, and returning true keeps Bukkit from printing the usage
        // text.
        if (!(sender instanceof Player player)) return true;
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) { sendHelp(player); return true; }

        // Lowercasing makes subcommands case-insensitive, so "MOVE" and "move" behave the same.
        String sub = args[0].toLowerCase();
        // Float parse failures in create, tilt, scale and rotate reach the catch below. Move and
        // anim catch their own errors.
        try { switch (sub) {
            case "create" -> handleCreate(player, args);
            case "select" -> handleSelect(player, args);
            case "delete" -> handleDelete(player, args);
            case "list" -> handleList(player);
            case "move" -> handleMove(player, args);
            case "rotate" -> handleRotate(player, args);
            case "tilt" -> handleTilt(player, args);
            case "scale" -> handleScale(player, args);
            case "anim" -> handleAnim(player, args);
            case "command" -> handleCommand(player, args);
            case "reload" -> { plugin.reloadConfig(); player.sendMessage("§b[EB] §aConfiguration reloaded!"); }
            default -> player.sendMessage("§cUnknown command. Use /eb help");
        } } catch (NumberFormatException e) { player.sendMessage("§cInvalid number!"); }
        return true;
    }

    private void handleCreate(Player player, String[] args) {
        if (args.length < 3) { player.sendMessage("§cUsage: /eb create <id> <block> [scale]"); return; }
        String id = args[1];
        Material mat = Material.matchMaterial(args[2].toUpperCase());
        if (mat == null || !mat.isBlock()) { player.sendMessage("§cInvalid block material!"); return; }
        // With no fourth argument the scale is 0.8, which gives a display of 0.8 × 0.12 × 0.8
        // blocks.
        float scale = args.length >= 4 ? Float.parseFloat(args[3]) : 0.8f;
        spawnButton(player, id, mat, scale);
        selectedButtons.put(player.getUniqueId(), id);
        // Writes a fresh entry for the id: no commands and timings of 2, 3 and 2 ticks. Reusing an
        // id overwrites these values, and spawnButton adds new entities beside any old ones with
        // that tag.
        plugin.getConfig().set("buttons." + id + ".commands", new ArrayList<String>());
        plugin.getConfig().set("buttons." + id + ".speedIn", 2);
        plugin.getConfig().set("buttons." + id + ".sleep", 3);
        plugin.getConfig().set("buttons." + id + ".speedOut", 2);
        plugin.saveConfig();
        player.sendMessage("§b[EB] §aButton '§f" + id + "§a' created and selected!");
    }

    /**
     * Spawns both entities at the player's feet and gives both the same tag. The flattened block
     * is made from the material and scaled to height scale × 0.15. For scale 0.8 the translation
     * (-0.4, 0.05, -0.4) centres the block's footprint on the entity origin and lifts it slightly.
     */
    private void spawnButton(Player player, String id, Material mat, float scale) {
        Location loc = player.getLocation();
        NamespacedKey key = new NamespacedKey(plugin, "button_id");
        BlockDisplay display = (BlockDisplay) loc.getWorld().spawnEntity(loc, EntityType.BLOCK_DISPLAY);
        display.setBlock(mat.createBlockData());
        display.getPersistentDataContainer().set(key, PersistentDataType.STRING, id);
        Transformation t = display.getTransformation();
        t.getScale().set(scale, scale * 0.15f, scale);
        t.getTranslation().set(-scale / 2f, 0.05f, -scale / 2f);
        // snap the player's yaw to the nearest 90 degrees
        float yaw = Math.round(player.getLocation().getYaw() / 90f) * 90f;
        // The Y turn uses -yaw because Bukkit yaw turns the opposite way to JOML's rotation about
        // Y. After the Y turn the block tilts 30 degrees about X. For example, a yaw of 100 snaps
        // to round(1.11) × 90 = 90.
        t.getLeftRotation().set(new Quaternionf().rotationY((float) Math.toRadians(-yaw)).rotateX((float) Math.toRadians(30)));
        // Rotating the centering offset by the same yaw keeps the block centred over the origin
        // after it turns.
        t.getTranslation().rotateY((float) Math.toRadians(-yaw));
        display.setTransformation(t);
        Interaction interaction = (Interaction) loc.getWorld().spawnEntity(loc, EntityType.INTERACTION);
        interaction.getPersistentDataContainer().set(key, PersistentDataType.STRING, id);
        // The hitbox follows the scale: at 0.8 it is 0.88 wide and 0.64 tall.
        interaction.setInteractionWidth(scale * 1.1f);
        interaction.setInteractionHeight(scale * 0.8f);
    }

    /**
     * Fewer than two arguments return silently. The glow from flashButton only shows on displays
     * in the player's current world.
     */
    private void handleSelect(Player p, String[] a) { if (a.length < 2) return; selectedButtons.put(p.getUniqueId(), a[1]); flashButton(p, a[1]); p.sendMessage("§b[EB] §7Selected button: §f" + a[1]); }

    private void handleMove(Player player, String[] args) {
        String id = selectedButtons.get(player.getUniqueId());
        if (id == null) { player.sendMessage("§cSelect a button first!"); return; }
        // Offsets are relative and are applied to every tagged entity, the display and its hitbox
        // alike. For example, "move 0 0.5 0" raises both by half a block.
        if (args.length < 4) return;
        try {
            double x = Double.parseDouble(args[1]);
            double y = Double.parseDouble(args[2]);
            double z = Double.parseDouble(args[3]);
            player.getWorld().getEntities().stream()
                    .filter(e -> id.equals(getButtonId(e)))
                    .forEach(e -> e.teleport(e.getLocation().add(x, y, z)));
            player.sendMessage("§b[EB] §7Button moved.");
        } catch (Exception e) { player.sendMessage("§cError while moving."); }
    }

    private void handleTilt(Player p, String[] a) {
        String id = selectedButtons.get(p.getUniqueId());
        if (id == null || a.length < 2) return;
        // Given in degrees, this replaces the 30-degree tilt set at creation. Only the display
        // turns; the translation and the Interaction hitbox stay as they are.
        float tilt = Float.parseFloat(a[1]);
        for (Entity e : p.getWorld().getEntities()) {
            if (e instanceof BlockDisplay bd && id.equals(getButtonId(bd))) {
                Transformation t = bd.getTransformation();
                // keep the current yaw and replace only the tilt
                t.getLeftRotation().set(new Quaternionf().rotationY(getYaw(t.getLeftRotation())).rotateX((float) Math.toRadians(tilt)));
                bd.setTransformation(t);
            }
        }
        p.sendMessage("§b[EB] §7Tilt set to " + tilt + "°");
    }

    private void handleScale(Player p, String[] a) {
        String id = selectedButtons.get(p.getUniqueId());
        if (id == null || a.length < 2) return;
        float s = Float.parseFloat(a[1]);
        for (Entity e : p.getWorld().getEntities()) {
            // Both entity types carry the tag, so each gets its own resize branch.
            if (id.equals(getButtonId(e))) {
                if (e instanceof BlockDisplay bd) {
                    Transformation t = bd.getTransformation();
                    t.getScale().set(s, s * 0.15f, s);
                    // The offset is recentred for the new size, then turned by the yaw that getYaw
                    // reads from the current rotation, so the heading is kept. For s = 1 the
                    // offset is (-0.5, 0.05, -0.5) before it turns.
                    t.getTranslation().set(-s/2f, 0.05f, -s/2f).rotateY(getYaw(t.getLeftRotation()));
                    bd.setTransformation(t);
                } else if (e instanceof Interaction i) { i.setInteractionWidth(s * 1.1f); i.setInteractionHeight(s * 0.8f); }
            }
        }
        p.sendMessage("§b[EB] §7Scale set to " + s);
    }

    private void handleAnim(Player p, String[] a) {
        String id = selectedButtons.get(p.getUniqueId());
        if (id == null || a.length < 3) return;
        String type = a[1].toLowerCase();
        try {
            int ticks = Integer.parseInt(a[2]);
            // Maps in, sleep and out to their config keys. Any other word yields null, and nothing
            // is stored or reported.
            String key = type.equals("in") ? "speedIn" : type.equals("sleep") ? "sleep" : type.equals("out") ? "speedOut" : null;
            if (key != null) { plugin.getConfig().set("buttons." + id + "." + key, ticks); plugin.saveConfig(); p.sendMessage("§b[EB] §aAnimation '" + type + "' set to " + ticks + " ticks."); }
        } catch (Exception e) { p.sendMessage("§cInvalid number!"); }
    }

    private void handleCommand(Player p, String[] a) {
        String id = selectedButtons.get(p.getUniqueId());
        if (id == null || a.length < 2) return;
        if (a[1].equalsIgnoreCase("add") && a.length >= 3) {
            // Joins the remaining arguments with spaces and strips one leading slash, so "add /say
            // hi" stores "say hi".
            String cmd = String.join(" ", Arrays.copyOfRange(a, 2, a.length)).replaceFirst("^/", "");
            // Reads the stored list, appends to it and writes it back, so earlier commands are
            // kept in order.
            List<String> list = plugin.getConfig().getStringList("buttons." + id + ".commands");
            list.add(cmd); plugin.getConfig().set("buttons." + id + ".commands", list);
            plugin.saveConfig(); p.sendMessage("§b[EB] §aCommand added.");
        } else if (a[1].equalsIgnoreCase("clear")) { plugin.getConfig().set("buttons." + id + ".commands", new ArrayList<String>()); plugin.saveConfig(); p.sendMessage("§b[EB] §cCommands cleared."); }
    }

    /**
     * Setting the path to null drops the whole config entry. Tagged entities are removed only in
     * the player's current world, and players' selections still hold the id.
     */
    private void handleDelete(Player p, String[] a) { if (a.length < 2) return; plugin.getConfig().set("buttons." + a[1], null); plugin.saveConfig(); p.getWorld().getEntities().stream().filter(e -> a[1].equals(getButtonId(e))).forEach(Entity::remove); p.sendMessage("§b[EB] §cButton deleted."); }

    private void handleList(Player p) {
        // Lists only the top-level keys under "buttons", so an id appears only if it has a config
        // entry.
        if (plugin.getConfig().getConfigurationSection("buttons") == null) { p.sendMessage("§cNo buttons found."); return; }
        p.sendMessage("§b[EB] §fButtons: §7" + String.join(", ", plugin.getConfig().getConfigurationSection("buttons").getKeys(false)));
    }

    /**
     * Unlike create, the yaw is taken as given with no snap to 90 degrees. The tilt is reset to 30
     * degrees, which discards any value set by tilt.
     */
    private void handleRotate(Player player, String[] args) {
        String id = selectedButtons.get(player.getUniqueId());
        if (id == null || args.length < 2) return;
        float yaw = Float.parseFloat(args[1]);
        for (Entity e : player.getWorld().getEntities()) {
            if (e instanceof BlockDisplay bd && id.equals(getButtonId(e))) {
                Transformation t = bd.getTransformation();
                t.getLeftRotation().set(new Quaternionf().rotationY((float) Math.toRadians(-yaw)).rotateX((float) Math.toRadians(30)));
                // The offset is recentred from the current x scale and turned by the new yaw,
                // matching spawnButton.
                t.getTranslation().set(-t.getScale().x / 2f, 0.05f, -t.getScale().x / 2f).rotateY((float) Math.toRadians(-yaw));
                bd.setTransformation(t);
            }
        }
        player.sendMessage("§b[EB] §7Rotation updated.");
    }

    // the yaw of a rotationY(yaw).rotateX(tilt), read from where it turns the X axis, so any tilt keeps it
    public static float getYaw(Quaternionf q) { Vector3f v = q.transform(new Vector3f(1, 0, 0)); return (float) Math.atan2(-v.z, v.x); }
    /**
     * Returns null for entities without the tag, which is why callers write id.equals(...) with
     * the id first.
     */
    private String getButtonId(Entity e) { return e.getPersistentDataContainer().get(new NamespacedKey(plugin, "button_id"), PersistentDataType.STRING); }
    /**
     * Each matching display glows for 15 ticks, after which a scheduled task turns the glow off.
     */
    private void flashButton(Player p, String id) { for (Entity e : p.getWorld().getEntities()) { if (e instanceof BlockDisplay bd && id.equals(getButtonId(e))) { bd.setGlowing(true); Bukkit.getScheduler().runTaskLater(plugin, () -> bd.setGlowing(false), 15L); } } }

    private void sendHelp(Player p) {
        p.sendMessage("§8§m--------------------------------");
        p.sendMessage("§b§lEasyButtons §7Help");
        p.sendMessage("§b/eb create <id> <block> §7- Create button");
        p.sendMessage("§b/eb select <id> §7- Select for editing");
        p.sendMessage("§b/eb anim <in|sleep|out> <ticks> §7- Timing");
        p.sendMessage("§b/eb move <x> <y> <z> §7- Fine tune pos");
        p.sendMessage("§b/eb tilt <deg> §7- Change slope");
        p.sendMessage("§b/eb scale <val> §7- Change size");
        p.sendMessage("§b/eb command add <cmd> §7- Add command");
        p.sendMessage("§b/eb list §7- Show all IDs");
        p.sendMessage("§8§m--------------------------------");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Filters the subcommands by what has been typed so far, ignoring case.
        if (args.length == 1) return Arrays.asList("create", "select", "delete", "list", "command", "move", "rotate", "tilt", "scale", "anim", "reload").stream().filter(s -> s.startsWith(args[0].toLowerCase())).collect(Collectors.toList());
        // Suggests block materials in lowercase that match the typed prefix, capped at 20 results.
        if (args.length == 3 && args[0].equalsIgnoreCase("create")) return Arrays.stream(Material.values()).filter(Material::isBlock).map(m -> m.name().toLowerCase()).filter(m -> m.startsWith(args[2].toLowerCase())).limit(20).collect(Collectors.toList());
        // Returns every configured id without filtering by the typed prefix, or an empty list when
        // no buttons section exists.
        if (args.length == 2 && (args[0].equalsIgnoreCase("select") || args[0].equalsIgnoreCase("delete"))) { if (plugin.getConfig().getConfigurationSection("buttons") == null) return new ArrayList<>(); return new ArrayList<>(plugin.getConfig().getConfigurationSection("buttons").getKeys(false)); }
        if (args.length == 2 && args[0].equalsIgnoreCase("anim")) return Arrays.asList("in", "sleep", "out");
        if (args.length == 2 && args[0].equalsIgnoreCase("command")) return Arrays.asList("add", "clear");
        return new ArrayList<>();
    }
}
