// Stand-in for the ArcGIS Runtime location display (ArcGIS Runtime is not served here): a started flag, an auto-pan mode and status listeners; no location source.
package com.esri.arcgisruntime.mapping.view;

import java.util.ArrayList;
import java.util.List;

public class LocationDisplay {
    public enum AutoPanMode { COMPASS_NAVIGATION }

    public interface DataSourceStatusChangedListener {
        void onStatusChanged(DataSourceStatusChangedEvent event);
    }

    public static class DataSourceStatusChangedEvent {
        private final boolean started;
        private final Throwable error;

        DataSourceStatusChangedEvent(boolean started, Throwable error) { this.started = started; this.error = error; }

        public boolean isStarted() { return started; }

        /** The failure that stopped the source, or null. */
        public Throwable getError() { return error; }
    }

    private final List<DataSourceStatusChangedListener> listeners = new ArrayList<>();
    private boolean started;
    public AutoPanMode autoPanMode;

    public void addDataSourceStatusChangedListener(DataSourceStatusChangedListener l) { listeners.add(l); }

    public void setAutoPanMode(AutoPanMode mode) { autoPanMode = mode; }

    public boolean isStarted() { return started; }

    public void startAsync() { setStarted(true); }

    public void stop() { setStarted(false); }

    private void setStarted(boolean on) {
        if (started == on) return;
        started = on;
        DataSourceStatusChangedEvent e = new DataSourceStatusChangedEvent(on, null);
        for (DataSourceStatusChangedListener l : new ArrayList<>(listeners)) l.onStatusChanged(e);
    }
}
