// Stand-in for the Bukkit API.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class PluginManager {
    private record Registered(EventPriority priority, Method method, Listener listener, Plugin plugin) {
    }

    private final List<Registered> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned here, where Bukkit also registers a listener's own
        // non-public handler methods.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null) {
                handlers.add(new Registered(handler.priority(), method, listener, plugin));
            }
        }
        handlers.sort(Comparator.comparing(Registered::priority));
    }

    /** Calls each handler of the event's type, LOWEST first; a handler that throws is logged, as a server does. */
    public void callEvent(Event event) {
        for (Registered registered : handlers) {
            if (registered.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    registered.method().invoke(registered.listener(), event);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    Bukkit.getServer().print("[SEVERE] Could not pass event " + event.getClass().getSimpleName()
                            + " to " + registered.plugin().getDescription().getName() + ": " + cause);
                }
            }
        }
    }
}
