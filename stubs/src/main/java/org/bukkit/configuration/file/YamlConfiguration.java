// Stand-in for the Bukkit API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    /** A missing file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try (Reader reader = new FileReader(file)) {
                Map<String, Object> values = new Yaml().load(reader);
                if (values != null) {
                    config.values = values;
                }
            } catch (IOException e) {
                // Throws here; Bukkit logs the failure and returns the empty configuration.
                throw new IllegalStateException("Cannot load " + file, e);
            }
        }
        return config;
    }
}
