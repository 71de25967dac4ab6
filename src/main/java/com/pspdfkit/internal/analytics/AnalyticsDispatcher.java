package com.pspdfkit.internal.analytics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands the library's analytics events to the clients the application registered. */
public class AnalyticsDispatcher {

    private final List<Object> analyticsClients = new CopyOnWriteArrayList<>();

    public void removeAllAnalyticsClients() {
        analyticsClients.clear();
    }
}
