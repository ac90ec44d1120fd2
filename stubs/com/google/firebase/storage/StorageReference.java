// Stand-in for Firebase Storage's StorageReference: a path below the storage folder (see FirebaseStorage).
package com.google.firebase.storage;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    // path may hold '/' to go down several levels.
    public StorageReference child(String path) {
        StringBuilder joined = new StringBuilder(this.path);
        for (String name : path.split("/")) {
            if (name.isEmpty()) continue;
            if (joined.length() > 0) joined.append('/');
            joined.append(name);
        }
        return new StorageReference(joined.toString());
    }

    // Writes the bytes to the file at this path at once; a failed write, like a failed upload, calls
    // the failure listeners instead of the success listeners.
    public UploadTask putBytes(byte[] bytes) {
        File file = new File(FirebaseStorage.folder(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return new UploadTask(new UploadTask.TaskSnapshot(file), null);
        } catch (IOException e) {
            Log.w("FirebaseStorage", "Upload to " + file + " failed", e);
            return new UploadTask(null, e);
        }
    }
}
