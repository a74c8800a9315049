// Local stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database, not on Maven Central): the local tree never fails a read, so nothing makes one.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
