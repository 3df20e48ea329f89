// Stand-in for the Bukkit API.
package org.bukkit.event;

/** Every event here can be cancelled; the server reads it after the handlers ran. */
public class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
