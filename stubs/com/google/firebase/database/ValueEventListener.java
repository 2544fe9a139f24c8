// Stand-in for the Firebase Realtime Database client (not served here): only the members this project calls.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public interface ValueEventListener {
    void onDataChange(@NonNull DataSnapshot snapshot);
    void onCancelled(@NonNull DatabaseError error);
}
