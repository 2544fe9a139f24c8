package zennotec.launcher.jarvis.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

import zennotec.launcher.jarvis.MainActivity;

/**
 * Stores string lists in the "Mypref" preferences as JSON arrays, keeping order and duplicates.
 */
public class ArrayHelper {
    private final Context context;

    public ArrayHelper(Context context) {
        this.context = context;
    }

    public void saveArray(String key, ArrayList<String> list) {
        MainActivity.getSharedPreferences(context).edit().putString(key, new JSONArray(list).toString()).apply();
    }

    /** A new list each call; empty when nothing was saved under key. */
    public ArrayList<String> getArray(String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(MainActivity.getSharedPreferences(context).getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
