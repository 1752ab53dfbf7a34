// Stand-in for the Bukkit 1.21.1 API (stubs/).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** YAML-backed settings; a path such as "revive-spawn.x" walks the nested sections. */
public class FileConfiguration {
    private Map<String, Object> root = new LinkedHashMap<>();

    public Object get(String path, Object def) {
        Object node = root;
        for (String part : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> section) || !section.containsKey(part)) return def;
            node = section.get(part);
        }
        return node;
    }

    /** The stand-in keeps no defaults, so a path counts only when it is set. */
    public boolean contains(String path, boolean ignoreDefault) {
        return get(path, null) != null;
    }

    public String getString(String path, String def) {
        Object val = get(path, def);
        return val != null ? val.toString() : def;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean val ? val : def;
    }

    public int getInt(String path, int def) {
        return get(path, def) instanceof Number val ? val.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number val ? val.doubleValue() : def;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        Map<String, Object> section = root;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            section = (Map<String, Object>) section.computeIfAbsent(parts[i], k -> new LinkedHashMap<>());
        }
        // A null value is stored as a null entry, so get then returns null instead of def;
        // Bukkit's set removes the key for null.
        section.put(parts[parts.length - 1], value);
    }

    public void load(File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            // Broken YAML escapes as SnakeYAML's unchecked exception, and a top level that is not
            // a map as ClassCastException; Bukkit wraps both in InvalidConfigurationException.
            Map<String, Object> loaded = new Yaml().load(reader);
            root = loaded != null ? loaded : new LinkedHashMap<>();
        }
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(root, writer);
        }
    }
}
