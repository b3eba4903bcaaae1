// Stand-in for Play services' PendingResults (com.google.android.gms.common.api), used by the stand-in
// Wearable and location APIs to hand back finished PendingResults; not the real library.
package com.google.android.gms.common.api;

public final class PendingResults {
    private PendingResults() {
    }

    public static <R extends Result> PendingResult<R> immediatePendingResult(R result) {
        return new PendingResult<>(result);
    }
}
