// Stand-in for the Bukkit server API.
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection { Set<String> getKeys(boolean deep); }
