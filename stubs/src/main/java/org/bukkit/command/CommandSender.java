// Stand-in for the Bukkit API.
package org.bukkit.command;

import org.bukkit.Bukkit;

/** The console: it holds every permission. */
public class CommandSender {
    private final String name;

    public CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        Bukkit.getServer().print("[to " + name + "] " + message);
    }

    public boolean hasPermission(String permission) {
        return true;
    }
}
