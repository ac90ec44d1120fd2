// Stand-in for Play services Tasks' OnFailureListener: called when a task (here a storage upload) fails.
package com.google.android.gms.tasks;

public interface OnFailureListener {

    void onFailure(Exception e);
}
