package event;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands each posted value, on the main thread, to the observers registered at that time: at once
 * when their owner is started, else when it next starts (an owner sent to the background by the
 * WeChat app still gets the answer on its return). Observers registered later don't get earlier
 * values; an observer leaves when its owner is destroyed.
 */
public class CallbackBus {

    private static final class Entry {
        final LifecycleOwner owner;
        Object pending;
        boolean hasPending;

        Entry(LifecycleOwner owner) {
            this.owner = owner;
        }
    }

    private final Map<Observer, Entry> observers = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void observe(LifecycleOwner owner, Observer observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        Entry entry = new Entry(owner);
        observers.put(observer, entry);
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                observers.remove(observer);
            } else if (event == Lifecycle.Event.ON_START) {
                deliverPending(observer, entry);
            }
        });
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    public void post(Object value) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> post(value));
            return;
        }
        for (Map.Entry<Observer, Entry> e : new ArrayList<>(observers.entrySet())) {
            Entry entry = e.getValue();
            entry.pending = value;
            entry.hasPending = true;
            if (entry.owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                deliverPending(e.getKey(), entry);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void deliverPending(Observer observer, Entry entry) {
        if (!entry.hasPending || observers.get(observer) != entry) {
            return;
        }
        Object value = entry.pending;
        entry.pending = null;
        entry.hasPending = false;
        observer.onChanged(value);
    }
}
