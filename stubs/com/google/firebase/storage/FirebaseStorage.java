// Local stand-in for com.google.firebase.storage.FirebaseStorage (Firebase Storage, not on Maven Central): files come from a local folder.
package com.google.firebase.storage;

import java.io.File;

/**
 * The bucket is the folder named by the system property firebase.local.storage (default
 * stubs/firebase/storage, from the working directory).
 */
public class FirebaseStorage {
    public static final String PROP_CARPETA = "firebase.local.storage";
    private static FirebaseStorage instancia;

    public static synchronized FirebaseStorage getInstance() {
        if (instancia == null) instancia = new FirebaseStorage();
        return instancia;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    static File carpeta() {
        return new File(System.getProperty(PROP_CARPETA, "stubs/firebase/storage"));
    }
}
