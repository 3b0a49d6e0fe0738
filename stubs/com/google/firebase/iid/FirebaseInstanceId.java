// Stand-in for Firebase's FirebaseInstanceId (push service, not served with what it needs here): the
// push token is made once on the device and kept in its preferences, and answered as a real Task.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        try {
            SharedPreferences prefs = ActivityThread.currentApplication()
                    .getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
            String token = prefs.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("token", token).apply();
            }
            final String result = token;
            // This task is complete at once with a token made on the device; Firebase's task
            // completes later with a server-issued token.
            return Tasks.forResult(() -> result);
        } catch (RuntimeException ex) {
            return Tasks.forException(ex);
        }
    }
}
