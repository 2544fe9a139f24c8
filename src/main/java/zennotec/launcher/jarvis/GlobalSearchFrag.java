package zennotec.launcher.jarvis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.jarvis.utils.ArrayHelper;
import zennotec.launcher.jarvis.utils.LaunchApp;
import zennotec.launcher.jarvis.utils.PInfo;

import java.util.ArrayList;

/**
 * The search panel: lists the installed apps whose names match the typed text, with the recent
 * searches (RecentSearchFragment) below.
 */
public class GlobalSearchFrag extends Fragment {
    public static EditText search_edit;
    Context context;
    ArrayList<PInfo> results = new ArrayList<>();
    AppRowAdapter adapter;

    /** "search_apps_update" (apps reloaded) and "global_search_update" redo the current query. */
    private final BroadcastReceiver searchUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            search();
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.global_search_frag, container, false);
        search_edit = view.findViewById(R.id.search_edit);
        search_edit.setTypeface(Constants.getTypeface(context));
        search_edit.setBackground(Constants.getShape3Drawable(context, Constants.getShape3String(context)));
        RecyclerView resultsView = view.findViewById(R.id.search_results);
        resultsView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new AppRowAdapter(context, results);
        resultsView.setAdapter(adapter);
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                search();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        IntentFilter filter = new IntentFilter("search_apps_update");
        filter.addAction("global_search_update");
        LocalBroadcastManager.getInstance(context).registerReceiver(searchUpdate, filter);
        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(searchUpdate);
        super.onDestroyView();
    }

    /** Uses the drawer's matching rule over its app list. An empty query lists nothing. */
    void search() {
        results.clear();
        String query = search_edit.getText().toString();
        if (!query.isEmpty() && AllAppsFragment.allAppsList != null) {
            for (PInfo app : AllAppsFragment.allAppsList) {
                if (AllAppsFragment.matchesSearch(app, query)) {
                    results.add(app);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** Starts the app and puts it first in the recent searches. */
    static void openApp(Context context, PInfo app, View view) {
        LaunchApp.launcheActivity(context, app.getPname(), app.getLaunchName(), null, view);
        ArrayHelper arrayHelper = new ArrayHelper(context);
        ArrayList<String> recent = arrayHelper.getArray("recent_search_apps");
        String entry = app.getPname() + "//" + app.getLaunchName();
        recent.remove(entry);
        recent.add(0, entry);
        arrayHelper.saveArray("recent_search_apps", recent);
        Constants.reloadRecentFrag(context);
    }

    /** App rows (icon and name) for the search results and the recent searches. */
    static class AppRowAdapter extends RecyclerView.Adapter<AppRowAdapter.Holder> {
        final Context context;
        final ArrayList<PInfo> apps;

        AppRowAdapter(Context context, ArrayList<PInfo> apps) {
            this.context = context;
            this.apps = apps;
        }

        static class Holder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView name;

            Holder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.app_icon);
                name = itemView.findViewById(R.id.app_name);
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_app_single, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            PInfo app = apps.get(position);
            holder.icon.setImageDrawable(Constants.getAppIcon(context, app.getPname(), app.getLaunchName(), ""));
            holder.name.setText(app.getAppname());
            holder.name.setTypeface(Constants.getTypeface(context));
            holder.name.setTextColor(Color.WHITE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openApp(context, app, view);
                }
            });
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }
    }
}
