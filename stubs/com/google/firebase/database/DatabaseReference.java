// Local stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database, not on Maven Central): a path in the local tree.
package com.google.firebase.database;

public class DatabaseReference {
    private final FirebaseDatabase db;
    private final String ruta;

    DatabaseReference(FirebaseDatabase db, String ruta) {
        this.db = db;
        this.ruta = ruta;
    }

    /** The path may have leading, trailing or doubled slashes and several segments. */
    public DatabaseReference child(String path) {
        return new DatabaseReference(db, FirebaseDatabase.normaliza(ruta + "/" + path));
    }

    /** Delivers the current value on the main thread, and keeps the listener until it is removed. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        // Delivered only once here; later changes to the file never reach it, unlike Firebase.
        db.escucha(ruta, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.escucha(ruta, listener, true);
    }

    /** Also cancels a delivery not made yet; a listener never added is ignored. */
    public void removeEventListener(ValueEventListener listener) {
        db.olvida(ruta, listener);
    }
}
