// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class BanList {
    public enum Type { NAME, IP }

    private final Set<String> targets = new HashSet<>();

    /**
     * Drops expiry and source, which Bukkit's returned BanEntry keeps.
     */
    public void addBan(String target, String reason, Date expires, String source) {
        Bukkit.getServer().requireServerThread("ban");
        targets.add(target);
        Bukkit.getServer().print("Banned " + target + ": " + reason);
    }

    public boolean isBanned(String target) {
        return targets.contains(target);
    }
}
