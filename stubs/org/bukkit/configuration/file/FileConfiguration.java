// Stand-in for the Bukkit server API: YAML with dotted paths, through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.stream.Collectors;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

@SuppressWarnings("unchecked")
public class FileConfiguration {
    private final Map<String, Object> root;
    private FileConfiguration(Map<String, Object> root) { this.root = root; }

    public static FileConfiguration load(File file) {
        Map<String, Object> map = null;
        // A read or parse error is thrown here, whereas Bukkit's loadConfiguration logs it and
        // returns an empty configuration.
        if (file.exists()) try (Reader in = Files.newBufferedReader(file.toPath())) { map = new Yaml().load(in); } catch (IOException e) { throw new UncheckedIOException(e); }
        return new FileConfiguration(map == null ? new LinkedHashMap<>() : map);
    }
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        try (Writer out = Files.newBufferedWriter(file.toPath())) { new Yaml(options).dump(root, out); }
    }

    private Map<String, Object> parent(String path, boolean create) {
        Map<String, Object> map = root;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1 && map != null; i++) {
            if (create && !(map.get(parts[i]) instanceof Map)) map.put(parts[i], new LinkedHashMap<String, Object>());
            map = map.get(parts[i]) instanceof Map<?, ?> m ? (Map<String, Object>) m : null;
        }
        return map;
    }
    private Object get(String path) { Map<String, Object> map = parent(path, false); return map == null ? null : map.get(path.substring(path.lastIndexOf('.') + 1)); }

    public void set(String path, Object value) {
        String key = path.substring(path.lastIndexOf('.') + 1);
        Map<String, Object> map = parent(path, value != null);
        if (value != null) map.put(key, value); else if (map != null) map.remove(key);
    }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public List<String> getStringList(String path) { return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).collect(Collectors.toList()) : new ArrayList<>(); }
    /**
     * The deep flag is ignored, so only direct keys come back, whereas Bukkit with deep true also
     * lists nested paths.
     */
    public ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof Map<?, ?> map ? deep -> new LinkedHashSet<>((Set<String>) map.keySet()) : null; }
}
