// Stand-in for the ArcGIS Runtime listenable future (ArcGIS Runtime is not served here): a Future whose listeners run when it is done.
package com.esri.arcgisruntime.concurrent;

import java.util.concurrent.Future;

public interface ListenableFuture<V> extends Future<V> {
    /** Runs the listener when done (at once if already done). */
    void addDoneListener(Runnable listener);
}
