// Stand-in for Google Play services' com.google.android.gms.location.places.PlaceLikelihoodBuffer.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

public class PlaceLikelihoodBuffer implements Result {
    private final Status status;
    private final List<PlaceLikelihood> placeLikelihoods;

    PlaceLikelihoodBuffer(Status status, List<PlaceLikelihood> placeLikelihoods) {
        this.status = status;
        this.placeLikelihoods = placeLikelihoods;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public int getCount() {
        return placeLikelihoods.size();
    }

    public PlaceLikelihood get(int position) {
        return placeLikelihoods.get(position);
    }

    /**
     * Does nothing, unlike the library, where release frees the buffer's underlying data.
     */
    public void release() {
    }

    @Override
    public String toString() {
        return "PlaceLikelihoodBuffer{status=" + status + ", placeLikelihoods=" + placeLikelihoods + "}";
    }
}
