/*
 * Builds a list of recently launched apps from the saved "recent_search_apps" entries and shows it
 * with the search screen's row adapter. onCreateView sets up the list, registers a local receiver
 * for "reload_recent_search" and fills the list once. Each later broadcast refills it through
 * loadRecent, and onDestroyView unregisters the receiver. The adapter holds this same recentApps
 * list object, so loadRecent edits it in place and then notifies the adapter instead of handing it
 * a new list.
 */
package zennotec.launcher.jarvis;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.jarvis.utils.ArrayHelper;
import zennotec.launcher.jarvis.utils.PInfo;

import java.util.ArrayList;

/**
 * The apps started from search, newest first ("recent_search_apps"). Apps no longer installed are
 * left out.
 */
public class RecentSearchFragment extends Fragment {
    public static View mainlay;
    Context context;
    ArrayList<PInfo> recentApps = new ArrayList<>();
    GlobalSearchFrag.AppRowAdapter adapter;

    private final BroadcastReceiver reloadRecent = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadRecent();
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recent_search_frag, container, false);
        // Static, so it refers to the view of the most recently created instance.
        mainlay = view;
        TextView title = view.findViewById(R.id.recent_title);
        title.setTypeface(Constants.getTypeface(context));
        title.setTextColor(Constants.getColor2(context));
        RecyclerView recentList = view.findViewById(R.id.recent_list);
        recentList.setLayoutManager(new LinearLayoutManager(context));
        // The adapter must exist before loadRecent runs, because loadRecent ends by notifying it.
        adapter = new GlobalSearchFrag.AppRowAdapter(context, recentApps);
        recentList.setAdapter(adapter);
        // Registered here and removed in onDestroyView, so reloads only reach a fragment that has
        // a view.
        LocalBroadcastManager.getInstance(context).registerReceiver(reloadRecent, new IntentFilter("reload_recent_search"));
        loadRecent();
        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(reloadRecent);
        super.onDestroyView();
    }

    void loadRecent() {
        recentApps.clear();
        PackageManager pm = context.getPackageManager();
        for (String entry : new ArrayHelper(context).getArray("recent_search_apps")) {
            // Each entry is "package//activity". The -1 limit keeps trailing empty parts, so
            // "com.x//" splits into two parts with an empty activity rather than one part.
            String[] parts = entry.split("//", -1);
            // Entries without the separator, and packages no longer installed, are skipped here
            // but stay in storage.
            if (parts.length < 2 || !Constants.isPackageExisted(context, parts[0])) {
                continue;
            }
            PInfo app = new PInfo();
            app.setPname(parts[0]);
            app.setLaunchName(parts[1]);
            try {
                app.setAppname(pm.getActivityInfo(new ComponentName(parts[0], parts[1]), 0).loadLabel(pm).toString());
            } catch (PackageManager.NameNotFoundException e) {
                // When the activity cannot be found, the package name is shown as the label.
                app.setAppname(parts[0]);
            }
            recentApps.add(app);
        }
        adapter.notifyDataSetChanged();
    }
}
