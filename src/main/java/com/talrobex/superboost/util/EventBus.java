/*
 * Routes named events to LiveData observers. Each name maps to one MutableLiveData in a shared map
 * guarded by synchronizing on the map; register creates the entry, post delivers a value to its
 * observers, and unregister or unregisterAll drop it. A post for a name with no entry is logged
 * and discarded, so the receiver must register before the sender posts.
 */
package com.talrobex.superboost.util;

import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.talrobex.framework.log.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class EventBus {


    private final Map<String, MutableLiveData<Object>> events = new HashMap<>();

    private static final String TAG = "LiveDataEvents";

    private EventBus() {
    }

    private static EventBus instance;

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    public static class Events {
        public static final String EVENT_PURCHASE_VIP = "event_purchase_vip";
        public static final String EVENT_REFRESH_MAIN_REMOVE_ADS = "event_refresh_main_remove_ads";
    }

    @androidx.annotation.MainThread
    public void register(final LifecycleOwner owner, final String eventName, final Observer<Object> observer) {
        MutableLiveData<Object> event;
        // Registering a name again replaces its LiveData: the old entry is removed and the given
        // owner's observers leave it, while other owners' observers stay on the old instance and
        // stop getting posts.
        synchronized (events) {
            event = events.get(eventName);
            if (event != null) {
                LogUtils.debug(TAG, "event has register: " + eventName);
                unregister(eventName, owner);
            }
            event = new MutableLiveData<>();
            events.put(eventName, event);
        }
        // LiveData ties the observer to the owner's lifecycle, so it receives values only while
        // the owner is at least started.
        event.observe(owner, observer);
    }

    public void unregister(final String eventName, final LifecycleOwner owner) {
        MutableLiveData<Object> event;
        synchronized (events) {
            event = events.remove(eventName);
        }
        if (event != null) {
            event.removeObservers(owner);
        }
    }


    public void unregisterAll(final LifecycleOwner owner) {
        synchronized (events) {
            for (MutableLiveData<Object> event : events.values()) {
                event.removeObservers(owner);
            }
            // Clears every entry, not just this owner's, so later posts to any name are dropped
            // until registered again.
            events.clear();
        }
    }

    public void post(final String eventName, final Object obj) {
        MutableLiveData<Object> event;
        synchronized (events) {
            event = events.get(eventName);
        }
        if (event == null) {
            LogUtils.debug(TAG, "event has not register: " + eventName);
            return;
        }
        // postValue hands the value to the main thread later, and several posts before it runs
        // keep only the last; on the main thread setValue delivers at once.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            event.postValue(obj);
        } else {
            event.setValue(obj);
        }
    }
}
