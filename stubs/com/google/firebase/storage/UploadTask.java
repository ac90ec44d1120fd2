// Stand-in for Firebase Storage's UploadTask: the upload has already finished when the task is returned,
// so each success or failure listener is posted on the main Looper as it is added.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;

public class UploadTask {

    private final TaskSnapshot result;  // null when the upload failed
    private final Exception error;      // null when the upload succeeded

    UploadTask(TaskSnapshot result, Exception error) {
        this.result = result;
        this.error = error;
    }

    /**
     * This returns the UploadTask itself, while Firebase's returns a StorageTask. This class is
     * not a Task, so the Tasks helpers cannot take it.
     */
    public UploadTask addOnSuccessListener(final OnSuccessListener<? super TaskSnapshot> listener) {
        if (result != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(result);
                }
            });
        }
        return this;
    }

    public UploadTask addOnFailureListener(final OnFailureListener listener) {
        if (error != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(error);
                }
            });
        }
        return this;
    }

    public static class TaskSnapshot {

        private final File file;

        TaskSnapshot(File file) {
            this.file = file;
        }

        // The stored file's file:// URI.
        public Uri getDownloadUrl() {
            return Uri.fromFile(file);
        }
    }
}
