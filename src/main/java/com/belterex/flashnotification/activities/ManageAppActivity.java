/*
 * Lists each launcher app on the device so the user can tick the ones to flash for. The ticked set
 * is kept as a JSON list under "apps_list" in the "data1" preferences. A background task first
 * drops saved entries whose package is no longer installed. It then passes each launcher app to
 * the UI thread, where the app is marked selected if it is in the saved list and placed ahead of
 * unselected rows. Taps toggle a row, rewrite the saved list and refresh the count badge, while
 * the header shows NotificationService.isActive and opens the listener settings plus a guide.
 */
package com.belterex.flashnotification.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belterex.flashnotification.NotificationService;
import com.belterex.flashnotification.adapter.ApplicationAdapter;
import com.belterex.flashnotification.datamodel.ApplicationInfo;
import com.belterex.flashnotification.datamodel.ApplicationInfoToShow;
import com.belterex.flashnotification.utils.AdmobUtils;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.siimob.flash.alerts.sms.call.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ManageAppActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance; it is assigned in onCreate before the load task
     * starts, and that task reads and writes through it.
     */
    private static SharedPreferences sharedPreferences;
    private ListView lvApp ;
    private TextView tvCount;
    private TextView tvTitle;
    private TextView tvStatus;
    private ApplicationAdapter applicationAdapter ;
    /**
     * Rows bound to the adapter; the load task clears it, then fills it one app at a time through
     * onProgressUpdate, and taps change selection flags in place.
     */
    private ArrayList<ApplicationInfoToShow> arrAppListToShow = new  ArrayList<ApplicationInfoToShow>();
    /**
     * The saved selection, kept in step with the "apps_list" preference; it starts empty and is
     * replaced by the decoded list during loading when a value is stored.
     */
    private ArrayList<ApplicationInfo> arrAppList = new ArrayList<ApplicationInfo>();
    private SharedPreferences.Editor editor ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_app);
        // init admob
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        AdmobUtils.loadAdsBanner(this);

        // Must be set before LoadApplications runs, since its background step reads the preference
        // and commits through this editor.
        sharedPreferences = getSharedPreferences("data1", MODE_PRIVATE);
        editor = sharedPreferences.edit();

        findViewById(R.id.manage_app_title_container_up).setOnClickListener(onClickListener);
        findViewById(R.id.manage_app_active_container).setOnClickListener(onClickListener);

        tvCount  = (TextView) findViewById(R.id.tvCount);
        tvTitle = (TextView) findViewById(R.id.manage_app_active_text_title);
        tvStatus = (TextView) findViewById(R.id.manage_app_active_text_status);
        lvApp = (ListView) findViewById(R.id.manage_app_listview);
        // The adapter is given arrAppListToShow itself, which the load task and taps change before
        // calling notifyDataSetChanged.
        applicationAdapter = new ApplicationAdapter(this, 0, arrAppListToShow);
        lvApp.setAdapter(applicationAdapter);

        // Loading starts only after the adapter exists, because each progress update notifies it.
        new LoadApplications().execute();

        lvApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int count = 0;
                if(arrAppListToShow.get(position).isSelected()){
                    arrAppListToShow.get(position).setSelected(false);
                }else {
                    for (ApplicationInfoToShow infoToShow : arrAppListToShow) {
                        if(infoToShow.isSelected()){
                            count++;
                        }
                    }
                    arrAppListToShow.get(position).setSelected(true);
                }
                applicationAdapter.notifyDataSetChanged();
                // Only the tapped app changes, so saved apps not yet loaded stay in the list
                arrAppList.remove(arrAppListToShow.get(position).toApplicationInfo());
                // Removing first and re-adding only when now selected means a tick adds the app
                // once and an untick drops it; matching uses ApplicationInfo equality.
                if(arrAppListToShow.get(position).isSelected()){
                    arrAppList.add(arrAppListToShow.get(position).toApplicationInfo());
                }
                countApp();
                // An empty selection is stored as null rather than "[]", so the loader's null
                // check skips decoding entirely.
                if(arrAppList.isEmpty()){
                    editor.putString("apps_list", null);
                    editor.commit();
                }else {
                    editor.putString("apps_list", new Gson().toJson(arrAppList));
                    editor.commit();
                }
            }
        });

    }

    /**
     * Handles the two header areas wired in onCreate: the up container closes the screen, and the
     * status container opens system settings.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.manage_app_title_container_up:
                    ManageAppActivity.this.finish();
                    break;
                case R.id.manage_app_active_container:
                    openNotificationListenerSettings();
                    break;
            }
        }
    };

    /**
     * Runs on every resume, so coming back from the listener settings screen shows the current
     * NotificationService.isActive state.
     */
    @Override
    protected void onResume() {
        if(NotificationService.isActive){
            tvTitle.setText(getString(R.string.tab_to_turn_off ));
            tvTitle.setBackgroundColor(ContextCompat.getColor(this,  R.color.lollipop_seekbar_bg));
            tvStatus.setText("ON");
            tvStatus.setBackgroundColor(ContextCompat.getColor(this, R.color.status_on));
        }else {
            tvTitle.setText(getString(R.string.tab_to_turn_on ));
            tvTitle.setBackgroundColor(ContextCompat.getColor(this,  R.color.lollipop_seekbar_bg));
            tvStatus.setText("OFF");
            tvStatus.setBackgroundColor(ContextCompat.getColor(this,  R.color.status_off));
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Works in two stages off the UI thread: it prunes and re-saves the stored selection, then
     * queries launcher activities and publishes each one, and rows are added on the UI thread in
     * update().
     */
    private class LoadApplications extends AsyncTask<Void, ApplicationInfoToShow, Void>{
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            String appsListJson = sharedPreferences.getString("apps_list", null);
            if (appsListJson != null) {
                arrAppList = new Gson().fromJson(appsListJson,  new TypeToken<ArrayList<ApplicationInfo>>(){}.getType());
                // Iterates a copy because removing from arrAppList while iterating it directly
                // would throw ConcurrentModificationException.
                ArrayList<ApplicationInfo> tmpList = new ArrayList<ApplicationInfo>();
                tmpList.addAll(arrAppList);
                // drop saved apps that are no longer installed
                for (ApplicationInfo appInfo : tmpList) {
                    if(!havePackageName(appInfo.getPackageName())){
                        arrAppList.remove(appInfo);
                    }
                }
                // Writes the pruned list back so uninstalled apps leave the preference too,
                // following the same null-for-empty rule as taps.
                if(arrAppList.isEmpty()){
                    editor.putString("apps_list", null);
                    editor.commit();
                }else {
                    editor.putString("apps_list", new Gson().toJson(arrAppList));
                    editor.commit();
                }
            }
            // A MAIN plus LAUNCHER query returns only activities with a launcher entry, so apps
            // without one never appear as rows.
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            PackageManager pm = getApplicationContext().getPackageManager();
            List<ResolveInfo> appList = pm.queryIntentActivities(mainIntent, 0);
            arrAppListToShow.clear();
            for (ResolveInfo resolveInfo : appList) {
                final ApplicationInfoToShow resolveInfoToNotifyShow = new ApplicationInfoToShow();
                resolveInfoToNotifyShow.setName(resolveInfo.loadLabel(pm).toString());
                resolveInfoToNotifyShow.setIcon(resolveInfo.loadIcon(pm));
                resolveInfoToNotifyShow.setPackageName(resolveInfo.activityInfo.packageName);
                // Each app is handed to the UI thread as soon as it is built, so the list fills
                // progressively instead of after the whole query.
                publishProgress(resolveInfoToNotifyShow);
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(ApplicationInfoToShow... values) {
            update(values);
        }
        @Override
        protected void onPostExecute(Void result) {
            onPost(result);
        }

        protected void onPost(Void result) {
            super.onPostExecute(result);
        }
        /**
         * Runs on the UI thread once per published app: it updates the badge, places the app,
         * re-sorts and refreshes the list.
         */
        protected void update(ApplicationInfoToShow... values) {
            super.onProgressUpdate(values);
            ApplicationInfoToShow info = values[0];
            countApp();

            // Saved apps are marked selected and inserted among the selected rows at the top; e.g.
            // rows [A selected, B, C] with saved D become [A, D, B, C] before sorting.
            if(arrAppList.contains(info.toApplicationInfo())){
                info.setSelected(true);
                if(!arrAppListToShow.isEmpty()){
                    ArrayList<ApplicationInfoToShow> tmpList = new ArrayList<ApplicationInfoToShow>();
                    tmpList.addAll(arrAppListToShow);
                    int i;
                    // insert before the first unselected entry
                    for(i =0; i<tmpList.size(); i++){
                        if(tmpList.get(i).isSelected()){
                        }else {
                            arrAppListToShow.add(i,info);
                            break;
                        }
                    }
                    // The loop reaches the end only when every existing row is selected, so the
                    // new app goes last.
                    if(i == tmpList.size()){
                        arrAppListToShow.add(info);
                    }
                }else{
                    arrAppListToShow.add(0,info);
                }
            }else {
                arrAppListToShow.add(info);
            }
            // Sorting after insertion means the element type's natural ordering decides the final
            // position.
            Collections.sort(arrAppListToShow);

            applicationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reports whether the package is installed, since getPackageInfo throws NameNotFoundException
     * for an unknown name.
     */
    private boolean havePackageName(String packageName)
    {
        try
        {
            getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
        return true;
    }

    /**
     * Opens the notification-listener settings, using accessibility settings if building that
     * intent throws, and then starts GuideActivity.
     */
    private void openNotificationListenerSettings() {
        Intent intent;
        try {
            intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        } catch (Exception e) {
            intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        }
        startActivityForResult(intent, 0);
        startActivity(new Intent(this, GuideActivity.class));
    }

    /**
     * Shows the selection size on the badge, or empty text when nothing is selected; e.g. 3 saved
     * apps show "3".
     */
    private void countApp(){
        if (tvCount != null && arrAppList != null) {
            String text = (arrAppList.size() > 0) ? arrAppList.size()  +"" : "";
            tvCount.setText(text);
        }
    }




}
