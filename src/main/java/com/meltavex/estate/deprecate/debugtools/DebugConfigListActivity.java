/*
 * Shows the debug configuration choices for one setting type, taken from the intent, and lets the
 * user pick a row or enter a custom value, then saves the choice and restarts at the login screen.
 * onCreate copies the bundled debug_config.xml asset to the path given in the intent and hands
 * that path to DebugManager. initViews then switches DebugManager to this type's items and lists
 * them through DebugConfigListAdapter, with a footer view for custom input. selectedIndex holds
 * the choice. Any options-menu item either finishes the screen, for type 1 or below, or runs
 * submitConfig, which signs out first when logged in and then restarts on the main thread.
 */
package com.meltavex.estate.deprecate.debugtools;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.login.LoginRepo;
import com.meltavex.estate.android.login.LoginActivity;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.LoadingDialog;

import dagger.android.AndroidInjection;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.inject.Inject;

public class DebugConfigListActivity extends AppCompatActivity {



    private ListView listView;
    private LayoutInflater layoutInflater;
    private DebugConfigListAdapter adapter;
    /**
     * From the intent extra. A value of 1 or less makes the list display-only, 3 uses the talk
     * host and port fields, and any other value above 1 uses the single free-text field.
     */
    private int settingType;
    private View mainView;
    private View customView;
    private boolean customSelected = false;
    /**
     * -2 means nothing has been chosen yet, -1 means the custom footer, and 0 or more is a row
     * position in the adapter.
     */
    private int selectedIndex = -2;
    private DebugManager debugManager;
    private AdapterView.OnItemClickListener itemClickListener;
    private EditText customInfoEdit;
    private EditText talkAddressEdit;
    private EditText talkHttpPortEdit;
    private EditText talkSocketPortEdit;


    /**
     * Builds the custom talk-server config from the three edit fields and returns null unless all
     * three are non-empty and both ports parse as integers.
     */
    private Bundle buildCustomBundle(){
        Bundle bundle = new Bundle();
        String address = talkAddressEdit.getText().toString();
        // 去掉 http:// 前缀
        if (address.startsWith("http://")) {
            address = address.substring(7);
        }
        String httpPort = talkHttpPortEdit.getText().toString();
        String socketPort = talkSocketPortEdit.getText().toString();
        if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(httpPort) && !TextUtils.isEmpty(socketPort)){
            bundle.putString(DebugInfoItem.KEY.TALK_HOST.name(), address);
            try {
                bundle.putInt(DebugInfoItem.KEY.TALK_HTTP_PORT.name(), Integer.parseInt(httpPort));
                bundle.putInt(DebugInfoItem.KEY.TALK_SOCKET_PORT.name(), Integer.parseInt(socketPort));
            } catch (NumberFormatException e) {
                bundle = null;
            }
        }else{
            bundle = null;
        }
        return bundle;
    }

    /**
     * Replaces the file at configFilePath with a fresh copy of the debug_config.xml asset,
     * creating parent directories as needed. The path must contain a "/", since with lastIndexOf
     * at -1 the substring call throws.
     */
    private void copyAssetConfig(String configFilePath){
        InputStream is = null;
        InputStreamReader isr = null;
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        // 复制中途出错时静默关闭已打开的流；只有复制完成后关闭流出错才打印异常
        boolean copied = false;
        try {
            File configFile = new File(configFilePath);
            if (configFile.exists()){
                // The file is deleted first, so every launch of this screen overwrites an earlier
                // copy with the asset's content.
                configFile.delete();
            }
            int index = configFilePath.lastIndexOf("/");
            String filePath = configFilePath.substring(0, index);
            File dir = new File(filePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            AssetManager am = getAssets();
            is = am.open("debug_config.xml");

            if (is != null){
                isr = new InputStreamReader(is);
                fos = new FileOutputStream(configFilePath);
                osw = new OutputStreamWriter(fos);
                // Each read fills up to 1024 chars and only the n chars actually read are written,
                // so the last partial chunk is copied exactly.
                char[] buffer = new char[1024];
                int n = 0;
                while ((n = isr.read(buffer)) != -1){
                    osw.write(buffer, 0, n);
                }
                // copied is set before flushing and closing. If one of those calls throws, the
                // catch prints the error and the finally block does not try to close the streams
                // again.
                copied = true;
                osw.flush();
                is.close();
                isr.close();
                fos.close();
                osw.close();
            }
        } catch (IOException e) {
            if (copied){
                e.printStackTrace();
            }
        }finally {
            // Closes the streams only when the copy did not complete, so a failure part-way is
            // otherwise silent and only errors raised while closing are printed.
            if (!copied){
                try {
                    if (osw != null){
                        osw.flush();
                    }
                    if (is != null){
                        is.close();
                    }
                    if (isr != null){
                        isr.close();
                    }
                    if (fos != null){
                        fos.close();
                    }
                    if (osw != null){
                        osw.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }


    }

    /**
     * Binds the footer's edit fields. Type 3 shows the three talk fields and every other type
     * shows the single info field. Tapping the footer, or focusing any of its fields, sets
     * selectedIndex to -1 and checks the footer's radio button.
     */
    private void setupCustomView(){
        customInfoEdit = (EditText) customView.findViewById(R.id.debug_custome_info);
        talkAddressEdit = (EditText) customView.findViewById(R.id.debug_custom_talk_address);
        talkHttpPortEdit = (EditText) customView.findViewById(R.id.debug_custom_talk_http_port);
        talkSocketPortEdit = (EditText) customView.findViewById(R.id.debug_custom_talk_socket_port);
        if (settingType == 3){
            customInfoEdit.setVisibility(View.GONE);
            talkAddressEdit.setVisibility(View.VISIBLE);
            talkHttpPortEdit.setVisibility(View.VISIBLE);
            talkSocketPortEdit.setVisibility(View.VISIBLE);
        }else{
            customInfoEdit.setVisibility(View.VISIBLE);
            talkAddressEdit.setVisibility(View.GONE);
            talkHttpPortEdit.setVisibility(View.GONE);
            talkSocketPortEdit.setVisibility(View.GONE);
        }
        TextView textView = (TextView) customView.findViewById(R.id.debug_custome_title);
        textView.setText(R.string.debug_custom_server_title);
        customView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = -1;
                RadioButton rb = customView.findViewById(R.id.debug_custome_radiobtn);
                rb.setChecked(true);
                if (adapter != null && adapter.getCount() > 0){
                    // Passing -1 matches no row position, so after the refresh every row's radio
                    // button is unchecked and only the footer stays checked.
                    adapter.setSelectedPosition(selectedIndex);
                    adapter.notifyDataSetChanged();
                }
                rb = customView.findViewById(R.id.debug_custome_radiobtn);
                rb.setChecked(true);
                customView.invalidate();
            }
        });
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
               if (hasFocus){
                   selectedIndex = -1;
                   RadioButton rb = customView.findViewById(R.id.debug_custome_radiobtn);
                   rb.setChecked(true);
                   customView.invalidate();
               }
            }
        };
        customInfoEdit.setOnFocusChangeListener(focusChangeListener);
        talkAddressEdit.setOnFocusChangeListener(focusChangeListener);
        talkHttpPortEdit.setOnFocusChangeListener(focusChangeListener);
        talkSocketPortEdit.setOnFocusChangeListener(focusChangeListener);

    }

    /**
     * Inflates the screen and adds the custom footer before setAdapter, which older ListView
     * versions require for footers.
     */
    private void initViews(){
        customSelected = false;
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainView = layoutInflater.inflate(R.layout.debug_tool_view, null);
        setContentView(mainView);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        customView = layoutInflater.inflate(R.layout.debug_custom_view, null);
        listView = (ListView) mainView.findViewById(R.id.debug_info_listview);
        listView.addFooterView(customView);
        // For type 1 or below the footer is hidden and no row click listener is set, so the list
        // can only be viewed.
        if (settingType > 1){
            setupCustomView();
        }else{
            customView.setVisibility(View.GONE);
        }
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a row clears the footer's radio button, so at most one choice looks
                // checked.
                selectedIndex = position;
                adapter.setSelectedPosition(selectedIndex);
                RadioButton radioButton = (RadioButton) customView.findViewById(R.id.debug_custome_radiobtn);
                radioButton.setChecked(false);
                customView.invalidate();
                adapter.notifyDataSetChanged();
            }
        };
        // switchItems must run before getCurrentItems so that the adapter receives this type's
        // list. The adapter keeps that same list object.
        debugManager.switchItems(settingType);
        if (settingType > 1){
            listView.setOnItemClickListener(itemClickListener);
        }

        adapter = new DebugConfigListAdapter(this, debugManager.getCurrentItems().getItems(), settingType);
        listView.setAdapter(adapter);

    }
 @Inject
 LoginRepo loginRepo;

    /**
     * Hands the bundle, which may be null, to DebugManager.onComment, re-runs application
     * component and base-URL setup, then opens LoginActivity with NEW_TASK and CLEAR_TASK so the
     * existing task's activities are removed.
     */
    private void restartLogin(final Bundle bundle) {
        debugManager.onComment(settingType, bundle);
        EstateApplication.getInstance().initComponent();
        ServiceProvider.initBaseUrl();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(this, LoginActivity.class));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void scheduleRestart(final Bundle bundle) {
        // Posting to the main-thread scheduler runs the restart after the current call has
        // returned, whichever thread scheduled it.
        AndroidSchedulers.mainThread().scheduleDirect(() -> restartLogin(bundle));
    }

    /**
     * Returns false only for type 1 or below. Otherwise it returns true and starts the restart
     * even when no bundle was saved.
     */
    private boolean submitConfig(){
        if (settingType <= 1){
            return false;
        }
        Bundle bundle = null;
        if (settingType == 3){
            // selectedIndex above -2 means a row or the footer was chosen. For example, after
            // tapping row 2 it is 2 and that item's extras are used as the bundle.
            if (!customSelected  && selectedIndex > -2){
                if (selectedIndex == -1){
                    bundle = buildCustomBundle();
                }else{
                    bundle = debugManager.getCurrentItems().getItems().get(selectedIndex).getExtras();
                }
            }else if (customSelected){

                RadioButton customRadio = (RadioButton) mainView.findViewById(R.id.debug_custome_radiobtn);
                if (customRadio.isChecked()){
                    bundle = buildCustomBundle();
                }
            }
            // Only a non-null bundle is saved, but the restart below still goes ahead with
            // whatever bundle there is.
            if (bundle != null){
                debugManager.saveConfig(settingType, bundle);
            }
        }else{
            String displayText = null;
            if (!customSelected  && selectedIndex > -2){
                if (selectedIndex == -1){
                    displayText = customInfoEdit.getText().toString();
                }else{
                    displayText = debugManager.getCurrentItems().getItems().get(selectedIndex).getDisplayText();
                }
            }else if (customSelected){
                RadioButton customRadio = (RadioButton) mainView.findViewById(R.id.debug_custome_radiobtn);
                if (customRadio.isChecked()){
                    displayText = customInfoEdit.getText().toString();
                }
            }
            Log.v("DebugConfigListActivity", "feng debugn value = " + displayText);
            // Empty or missing text is not saved, so picking the footer with nothing typed leaves
            // the stored value as it was.
            if (!TextUtils.isEmpty(displayText)){
                bundle = new Bundle();
                bundle.putString(DebugInfoItem.KEY.COMMENT.name(), displayText);
                debugManager.saveConfig(settingType, bundle);
            }
        }
        final Bundle restartBundle = bundle;
        Runnable restartRunnable = () -> scheduleRestart(restartBundle);
        // When logged out, the restart is scheduled at once. Otherwise sign-out runs on an IO
        // thread behind a loading dialog that is dismissed on success or error. The restart
        // follows only a successful sign-out, and an error shows a toast and keeps this screen
        // open.
        if (!loginRepo.isLoggedIn()) {
            restartRunnable.run();
        }else {
            LoadingDialog dialog = new LoadingDialog();
            dialog.show(getSupportFragmentManager(), null);
            // Kept so that onDestroy can dispose a sign-out still in progress.
            disposable = loginRepo.signOut()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(dialog::dismiss)
                    .subscribe(restartRunnable::run, new APIErrorConsumer() {
                        @Override
                        protected void handleError(APIException e) {
                           Methods.showToast(e.getMsg(), true);
                        }
                    });
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate so that loginRepo is set before anything else in
        // the activity runs.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        // The default is -1 when the extra is missing. labels[settingType - 1] needs settingType
        // to be at least 1 and within the label count; type 3, for example, reads labels[2].
        settingType = getIntent().getIntExtra("config_setting_type", -1);
        String[] labels =  getResources().getStringArray(R.array.debug_config_label);
        String label = labels[settingType - 1];
        this.setTitle(label);
        debugManager = DebugManager.getInstance();
        String filePath = this.getIntent().getStringExtra("config_file_path");
        // The asset copy happens before the path goes to DebugManager and before initViews asks it
        // for items.
        copyAssetConfig(filePath);
        debugManager.setServerName(filePath);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.debug_menu, menu);
        return true;
    }
    private Disposable disposable;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets DebugManager when the screen is destroyed.
        debugManager.reset();
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item reaches this point. The method returns true, so the selection is always
        // treated as handled.
        super.onOptionsItemSelected(item);
        if (settingType <= 1){
            finish();
        }else{
            submitConfig();
        }
        return true;
    }
}
