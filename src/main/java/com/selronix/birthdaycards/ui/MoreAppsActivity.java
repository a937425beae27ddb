/*
 * Shows a list of other apps fetched as JSON from the site named by the website_link string.
 * Tapping an app logs an analytics event and asks before opening its store page. initRecyclerView
 * must run before loadApps, because the network callback writes into the adapter and progress bar
 * that initRecyclerView sets up. The request is asynchronous. Its callback hides the spinner,
 * sorts the result by order, hands it to the adapter and installs the click listener that leads to
 * showGoToStoreDialog and then openStore.
 */
package com.selronix.birthdaycards.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selronix.birthdaycards.R;
import com.selronix.birthdaycards.ui.moreapps.AppInfo;
import com.selronix.birthdaycards.ui.moreapps.MoreAppsAdapter;
import com.selronix.birthdaycards.ui.moreapps.MoreAppsService;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.cards.core.util.ToastHelper;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MoreAppsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private MoreAppsAdapter adapter;

    /**
     * Uses dialog_intent as the dialog body with the message above it. The two buttons are wired
     * after show() because the dialog they cancel exists only then. Only the confirm button goes
     * on to openStore with appId.
     */
    private void showGoToStoreDialog(String message, String appId) {

        final View myView = getLayoutInflater().inflate(R.layout.dialog_intent, null, false);

        AlertDialog.Builder myBuilder = new AlertDialog.Builder(this);
        myBuilder.setView(myView);
        myBuilder.setMessage(message);
        myBuilder.create();

        final AlertDialog dialog = myBuilder.show();
        myView.findViewById(R.id.buttonGoIntent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                openStore(appId);
            }
        });

        myView.findViewById(R.id.buttonNoIntent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

    }

    /**
     * The progress bar stays visible until the loadApps callback hides it. The empty adapter is
     * attached so the list exists before any data arrives.
     */
    private void initRecyclerView() {

        progressBar = findViewById(R.id.progressBarMoreApps);
        progressBar.setVisibility(View.VISIBLE);

        recyclerView = findViewById(R.id.recyclerApps);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        adapter = new MoreAppsAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds a Retrofit client against the website_link string with Gson parsing and asks
     * MoreAppsService for the list named by the app_request string. On Android, enqueue delivers
     * onResponse or onFailure on the main thread, so the callbacks can touch the views directly.
     */
    private void loadApps() {

        Retrofit.Builder retrofit = new Retrofit.Builder();
        retrofit.baseUrl(getString(R.string.website_link));
        retrofit.addConverterFactory(GsonConverterFactory.create());

        final Retrofit retro = retrofit.build();

        MoreAppsService service = retro.create(MoreAppsService.class);

        String request = getString(R.string.app_request);
        Call<List<AppInfo>> apps = service.getApps(request);
        apps.enqueue(new Callback<List<AppInfo>>() {
            @Override
            public void onResponse(Call<List<AppInfo>> call, Response<List<AppInfo>> response) {

                progressBar.setVisibility(View.GONE);

                // A non-2xx status still arrives in onResponse rather than onFailure, so it is
                // handled here with the connectivity message and no list.
                if (!response.isSuccessful()) {
                    ToastHelper.show(
                        getString(R.string.error_connectivity),
                        getApplicationContext(),
                        MoreAppsActivity.this,
                        0
                    );
                    return;
                }

                List<AppInfo> apps = response.body();

                // Sorts ascending by order. For orders 3 and 1, the result is 3 - 1 = 2, which is
                // positive, so the order-1 app is placed first.
                Collections.sort(apps, new Comparator<AppInfo>() {
                    @Override
                    public int compare(AppInfo card1, AppInfo card2) {
                        return card1.getOrder() - card2.getOrder();
                    }
                });

                adapter.setItems(apps);
                // The listener reads from the same sorted list given to the adapter, so a row
                // position maps straight to its AppInfo.
                adapter.setOnItemClickListener(new MoreAppsAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        AppInfo app = apps.get(position);

                        //Handle app selection here
                        Bundle params = new Bundle();
                        params.putString("app_name", app.getAppId());
                        MyApp.analytics.logEvent("visited_app", params);

                        showGoToStoreDialog("Go to the Play Store?", app.getAppId());
                    }
                });
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(Call<List<AppInfo>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                ToastHelper.show(
                    getString(R.string.error_needs_internet),
                    getApplicationContext(),
                    MoreAppsActivity.this,
                    0
                );
            }
        });

    }

    /**
     * Tries the market: URI first, which an installed store app can handle. If no activity accepts
     * it, startActivity throws ActivityNotFoundException and the same app id is opened as a web
     * page instead.
     */
    public void openStore(String appId) {

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_apps); //XML to use for this activity

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initRecyclerView();
        loadApps();
    }

    /**
     * The up arrow enabled in onCreate arrives as android.R.id.home and is treated as back, which
     * closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
