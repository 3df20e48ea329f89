// Stand-in for the Bukkit API.
package org.bukkit.inventory;

import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final ItemMeta meta;

    public ItemStack(ItemMeta meta) {
        this.meta = meta;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /**
     * Hands back the held meta itself, or null, where Bukkit returns a copy.
     */
    public ItemMeta getItemMeta() {
        return meta;
    }
}
