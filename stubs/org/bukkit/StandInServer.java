// Stand-in for a Bukkit server with one world and one player, Steve, driven by console lines (see README.md).
package org.bukkit;

import java.io.*;
import java.lang.reflect.Method;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Collectors;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.persistence.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.*;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.yaml.snakeyaml.Yaml;

@SuppressWarnings("unchecked")
public class StandInServer implements Server, PluginManager, BukkitScheduler, World {
    public static StandInServer current;
    public final File folder;
    public final PrintStream out;
    public final Map<String, PluginCommand> commands = new HashMap<>();
    public String pluginName;
    private JavaPlugin plugin;
    private final List<Entity> entities = new ArrayList<>();
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private long tick;
    final Steve steve = new Steve();
    final ConsoleCommandSender console = new ConsoleCommandSender() {
        public void sendMessage(String message) { out.println("[CONSOLE] " + message.replaceAll("§.", "")); }
        public String getName() { return "CONSOLE"; }
    };

    public StandInServer(File folder, PrintStream out) { this.folder = folder; this.out = out; }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), System.out);
        server.load();
        ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
        thread.scheduleAtFixedRate(() -> { try { server.tick(); } catch (Throwable t) { t.printStackTrace(); } }, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.equals("stop"); ) { String l = line; thread.submit(() -> server.console(l)).get(); }
        thread.submit(server::stop).get();
        thread.shutdownNow();
    }

    public void load() throws Exception {
        current = this;
        Map<String, Object> yml = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        pluginName = (String) yml.get("name");
        ((Map<String, Map<String, Object>>) yml.get("commands")).forEach((name, spec) -> {
            PluginCommand command = new PluginCommand();
            commands.put(name, command);
            ((List<String>) spec.getOrDefault("aliases", List.of())).forEach(alias -> commands.put(alias, command));
        });
        plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.onEnable();
    }
    public void stop() { plugin.onDisable(); }

    public void console(String line) {
        String[] w = line.split(" ");
        try {
            switch (w[0]) {
                case "tab" -> out.println(complete(line.substring(4)));
                case "tp" -> steve.location = new Location(this, Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Float.parseFloat(w[4]));
                case "entities" -> { for (int i = 0; i < entities.size(); i++) out.println((i + 1) + " " + entities.get(i)); }
                case "click" -> callEvent(new PlayerInteractEntityEvent(steve, entities.get(Integer.parseInt(w[1]) - 1)));
                default -> { if (w[0].startsWith("/")) dispatch(steve, line.substring(1)); else out.println("Unknown console line. Use /<command>, tab, tp, entities, click or stop."); }
            }
        } catch (RuntimeException e) { out.println("Error: " + e); }
    }

    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        // A command the plugin did not register is only echoed as a line naming the sender,
        // whereas a Bukkit server would run it, as with /say, or report it unknown.
        if (command == null) { out.println("[" + sender.getName() + " ran /" + line + "]"); return false; }
        try { return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length)); }
        catch (RuntimeException e) { sender.sendMessage("§cAn internal error occurred while running this command: " + e); return false; }
    }
    private List<String> complete(String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        return command == null ? List.of() : command.tabComplete(steve, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * Time advances only when this is called, whereas a Bukkit server ticks on its own twenty
     * times a second.
     */
    public void tick() {
        tick++;
        List<Task> due = tasks.stream().filter(t -> t.at <= tick).collect(Collectors.toList());
        tasks.removeAll(due);
        due.forEach(t -> t.job.run());
    }
    record Task(long at, Runnable job) implements BukkitTask {}
    public BukkitTask runTaskLater(Plugin plugin, Runnable job, long delay) { Task task = new Task(tick + Math.max(1, delay), job); tasks.add(task); return task; }

    public PluginManager getPluginManager() { return this; }
    public void registerEvents(Listener listener, Plugin plugin) {
        // Handler priority is ignored and handlers run in the order found here, whereas Bukkit
        // orders them by EventPriority.
        for (Method m : listener.getClass().getMethods()) if (m.isAnnotationPresent(EventHandler.class)) handlers.put(m, listener);
    }
    void callEvent(Object event) {
        handlers.forEach((m, listener) -> {
            try { if (m.getParameterTypes()[0].isInstance(event)) m.invoke(listener, event); } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
        });
    }

    public List<Entity> getEntities() { return new ArrayList<>(entities); }
    public Entity spawnEntity(Location location, EntityType type) {
        Base entity = type == EntityType.BLOCK_DISPLAY ? new Display() : new Clickable();
        entity.location = location.clone();
        entities.add(entity);
        return entity;
    }

    abstract class Base implements Entity, PersistentDataContainer {
        private final Map<NamespacedKey, Object> data = new HashMap<>();
        Location location = new Location(StandInServer.this, 0, 64, 0, 0);
        boolean glowing;
        public PersistentDataContainer getPersistentDataContainer() { return this; }
        public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { data.put(key, value); }
        public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) { return (C) data.get(key); }
        /**
         * This compares entity positions within each axis distance, whereas Bukkit tests bounding
         * boxes against this box widened by x, y and z.
         */
        public List<Entity> getNearbyEntities(double x, double y, double z) {
            return entities.stream().filter(e -> { Location l = ((Base) e).location;
                return e != this && Math.abs(l.x - location.x) <= x && Math.abs(l.y - location.y) <= y && Math.abs(l.z - location.z) <= z; }).collect(Collectors.toList());
        }
        public Location getLocation() { return location.clone(); }
        public boolean teleport(Location to) { location = to.clone(); return true; }
        public void remove() { entities.remove(this); }
        public void setGlowing(boolean glowing) { this.glowing = glowing; }
        @Override public String toString() { return "at " + location + " " + data + (glowing ? " glowing" : ""); }
    }
    class Display extends Base implements BlockDisplay {
        BlockData block;
        Transformation transformation = new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(1));
        int duration, delay;
        public void setBlock(BlockData block) { this.block = block; }
        public Transformation getTransformation() { return copy(transformation); }
        public void setTransformation(Transformation t) { transformation = copy(t); }
        private Transformation copy(Transformation t) { return new Transformation(t.getTranslation(), t.getLeftRotation(), t.getScale()); }
        public void setInterpolationDuration(int ticks) { duration = ticks; }
        public void setInterpolationDelay(int ticks) { delay = ticks; }
        @Override public String toString() { return "BLOCK_DISPLAY " + block.getMaterial() + " " + super.toString() + " " + transformation + " interpolation " + duration + " delay " + delay; }
    }
    class Clickable extends Base implements Interaction {
        float width = 1, height = 1;
        public void setInteractionWidth(float width) { this.width = width; }
        public void setInteractionHeight(float height) { this.height = height; }
        @Override public String toString() { return String.format(Locale.ROOT, "INTERACTION %s size %.2f x %.2f", super.toString(), width, height); }
    }
    class Steve extends Base implements Player {
        public String getName() { return "Steve"; }
        /**
         * Built from the name alone, so it is not the UUID a Bukkit server gives this player.
         */
        public UUID getUniqueId() { return UUID.nameUUIDFromBytes(getName().getBytes()); }
        public World getWorld() { return StandInServer.this; }
        /**
         * Color codes after § are stripped before printing, whereas a client would show them as
         * colors.
         */
        public void sendMessage(String message) { out.println("[Steve] " + message.replaceAll("§.", "")); }
        public void playSound(Location at, Sound sound, float volume, float pitch) { out.println("[Steve hears " + sound + " at " + at + ", volume " + volume + ", pitch " + pitch + "]"); }
    }
}
