// Local stand-in for com.google.firebase.storage.FileDownloadTask (Firebase Storage, not on Maven Central): the result of a local file copy.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * The copy is already done when the task is made; each listener is called on the main thread,
 * the success ones when it worked and the failure ones when it did not.
 */
public class FileDownloadTask {
    public class TaskSnapshot {
        private TaskSnapshot() {
        }
    }

    private final Exception error;

    FileDownloadTask(Exception error) {
        this.error = error;
    }

    public FileDownloadTask addOnSuccessListener(final OnSuccessListener<? super TaskSnapshot> listener) {
        if (error == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(new TaskSnapshot());
                }
            });
        }
        return this;
    }

    public FileDownloadTask addOnFailureListener(final OnFailureListener listener) {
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
}
