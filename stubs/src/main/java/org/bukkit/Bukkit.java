// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.Collection;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    /**
     * Replaces any earlier server here; Bukkit throws on a second one.
     */
    static void setServer(Server running) {
        server = running;
    }

    public static Server getServer() {
        return server;
    }

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }

    public static BanList getBanList(BanList.Type type) {
        return server.banLists.get(type);
    }

    public static BukkitScheduler getScheduler() {
        return server;
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static String getName() {
        return "Stand-in";
    }

    public static String getVersion() {
        return "1.0";
    }

    public static boolean getOnlineMode() {
        return false;
    }
}
