// Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult: the stand-in
// APIs compute their result at once, so a callback set here is called straight away.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
