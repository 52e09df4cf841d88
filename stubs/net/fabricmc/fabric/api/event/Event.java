// Stand-in for Fabric API's Event: listeners kept in the order they register; the host calls them.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** The host's part: the listeners, in order. */
    public List<T> listeners() {
        return listeners;
    }

    /** The host's part: asks each listener in order, stopping at the first that answers false. */
    public boolean allows(Predicate<T> asked) {
        for (T listener : listeners) {
            if (!asked.test(listener)) return false;
        }
        return true;
    }
}
