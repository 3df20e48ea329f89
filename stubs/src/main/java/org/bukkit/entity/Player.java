// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    private final String displayName;
    private final Location location;
    private final InetSocketAddress address;

    public Player(String name, String displayName, Location location, InetSocketAddress address) {
        super(name);
        this.displayName = displayName;
        this.location = location;
        this.address = address;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The offline-mode id, as a server without sign-in gives it. */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + getName()).getBytes(StandardCharsets.UTF_8));
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    public void kickPlayer(String message) {
        Bukkit.getServer().kick(this, message);
    }

    @Override
    public boolean hasPermission(String permission) {
        // The node is ignored and only ops pass; Bukkit checks the node with its default and any
        // granted permissions.
        return Bukkit.getServer().isOp(getName());
    }
}
