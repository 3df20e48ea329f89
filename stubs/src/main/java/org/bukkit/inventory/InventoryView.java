// Stand-in for the Bukkit API.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

public class InventoryView {
    private final Player player;

    public InventoryView(Player player) {
        this.player = player;
    }

    /**
     * Returns a Player here, where Bukkit's getPlayer returns a HumanEntity.
     */
    public Player getPlayer() {
        return player;
    }
}
