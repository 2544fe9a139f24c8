// Stand-in for the Firebase Realtime Database client (not served here): only the members this project calls.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONTokener;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads <database URL>/<path>.json once and reports the snapshot, or the failure, on the main thread,
 * unless the listener was removed before the answer came.
 */
public class DatabaseReference {

    private static final OkHttpClient client = new OkHttpClient();

    private final String path;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<ValueEventListener> removed = new HashSet<>();

    DatabaseReference(String path) {
        this.path = path;
    }

    /**
     * In this stub the listener gets a single answer from one REST read, or onCancelled when no
     * URL property is set, unlike Firebase, which stays attached and calls onDataChange again on
     * every change.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        String base = System.getProperty("firebase.database.url");
        if (base == null) {
            post(listener, () -> listener.onCancelled(new DatabaseError()));
            return listener;
        }
        String url = base.replaceAll("/+$", "") + "/" + path + ".json";
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(listener, () -> listener.onCancelled(new DatabaseError()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) throw new IOException("HTTP " + r.code());
                    String key = path.substring(path.lastIndexOf('/') + 1);
                    DataSnapshot snapshot = new DataSnapshot(key, new JSONTokener(r.body().string()).nextValue());
                    post(listener, () -> listener.onDataChange(snapshot));
                } catch (Exception e) {
                    post(listener, () -> listener.onCancelled(new DatabaseError()));
                }
            }
        });
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        removed.add(listener);
    }

    private void post(ValueEventListener listener, Runnable call) {
        main.post(() -> {
            if (!removed.contains(listener)) call.run();
        });
    }
}
