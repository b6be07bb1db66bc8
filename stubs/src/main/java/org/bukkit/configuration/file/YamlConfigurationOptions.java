// Stand-in (stubs/) for the Bukkit API 1.21.1: only the members this project, bStats and the stand-in server call.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    private String header;

    public YamlConfigurationOptions header(String header) {
        this.header = header;
        return this;
    }

    public String header() {
        return header;
    }

    /** addDefault already keeps unset defaults as values, so this only records the choice. */
    public YamlConfigurationOptions copyDefaults(boolean value) {
        return this;
    }
}
