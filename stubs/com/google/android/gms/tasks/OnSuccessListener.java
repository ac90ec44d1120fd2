// Stand-in for Play services Tasks' OnSuccessListener: called when a task (here a storage upload) succeeds.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
