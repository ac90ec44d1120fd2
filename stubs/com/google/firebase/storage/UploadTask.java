// Stand-in for Firebase Storage's UploadTask: the upload has already finished when the task is returned,
// so each success listener is posted on the main Looper as it is added.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;

public class UploadTask {

    private final TaskSnapshot result;  // null when the upload failed

    UploadTask(TaskSnapshot result) {
        this.result = result;
    }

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
