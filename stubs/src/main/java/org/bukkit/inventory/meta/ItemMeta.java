// Stand-in for the Bukkit API.
package org.bukkit.inventory.meta;

/**
 * Bukkit's ItemMeta is an interface.
 */
public class ItemMeta {
    private final String displayName;

    public ItemMeta(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
