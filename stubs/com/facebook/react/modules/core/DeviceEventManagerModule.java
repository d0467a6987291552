// Stand-in for React Native: device events sent to JS; the emitter keeps each event in order.
package com.facebook.react.modules.core;

import java.util.ArrayList;
import java.util.List;

public class DeviceEventManagerModule {
    public static class RCTDeviceEventEmitter {
        private final List<Object[]> events = new ArrayList<>();

        public void emit(String eventName, Object data) {
            events.add(new Object[]{eventName, data});
        }

        public List<Object[]> getEvents() {
            return events;
        }
    }
}
