// Stand-in for the Google Play services Task API: callback for a successful task.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
