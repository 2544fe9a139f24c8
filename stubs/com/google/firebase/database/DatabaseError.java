// Stand-in for the Firebase Realtime Database client (not served here): only the members this project calls.
package com.google.firebase.database;

public class DatabaseError {
}
