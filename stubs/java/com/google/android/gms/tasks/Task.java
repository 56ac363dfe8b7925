// Stand-in for the Google Play services Task API: a result that is delivered to listeners later.
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {

    public abstract Task<TResult> addOnSuccessListener(Activity activity,
            OnSuccessListener<? super TResult> listener);
}
