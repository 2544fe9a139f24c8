// Stand-in for the Firebase Realtime Database client (not served here): only the members this project calls.
package com.google.firebase.database;

/** The database lives at the URL in the system property firebase.database.url, read over its REST interface. */
public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
