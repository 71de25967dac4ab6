package com.pspdfkit.internal.performanceMonitoring;

/** Hands the library's performance measurements to the monitors the application registered. */
public class PerformanceMonitoringDispatcher {
}
