package com.meltavex.estate.android.more.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltavex.estate.android.AppConfig;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.UpdateUtil;

public class AboutFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = AboutFragment.class.getSimpleName();

    private TextView versionText;
    private TextView newVersionText;
    private TextView copyrightText;
    private View chimeView;


    boolean pendingUpdate = false;
    /**
     * Stays false until the update check reports back, so a tap before then goes to toGooglePlay.
     */
    private boolean isUpdateAvailable = false;
    /**
     * Counts chime taps toward the test crash and goes back to 0 when the crash is thrown.
     */
    int clickCount = 0;

    /**
     * Needs the fields that initViews sets, so it must run after initViews.
     */
    private void bindListeners() {
        newVersionText.setOnClickListener(this);
        chimeView.setOnClickListener(this);
    }
    private void checkForUpdate(BaseActivity hostActivity) {
        // Writes into versionText, so this must run after the views are found; onViewCreated meets
        // that because onCreateView has already run.
        setVersionText(AppConfig.getVersionName());
        showLoadingView();
        UpdateUtil.INSTANCE.check(getHostActivity(), new UpdateUtil.UpdateListener() {
            @Override
            public void onResult(boolean hasUpdate) {
                // The result may arrive off the UI thread. Posting it back keeps the flag and the
                // view update on the UI thread, and only while the fragment is still attached.
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        isUpdateAvailable = hasUpdate;
                        hideLoadingView();
                    }
                });
            }
        }, false);
    }


    private void initViews(View view) {
        showLoading((ViewGroup) view);
        versionText = view.findViewById(R.id.tv_more_tab_setting_about_version);
        newVersionText = view.findViewById(R.id.tv_more_tab_setting_about_new_version);
        copyrightText = view.findViewById(R.id.tv_more_tab_setting_about);
        copyrightText.setText(getHostResources().getString(R.string.about_copyright,2019));
        chimeView = view.findViewById(R.id.iv_about_chime);
        this.setTitle("About");
    }

    private void setVersionText(final String version) {
        versionText.setText("Version " + version);
    }

    public static void startAboutPage(BaseActivity hostActivity) {
        TerminalIAcitvity.launchPage(hostActivity, AboutFragment.class, new Bundle());
    }

    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        checkForUpdate(getHostActivity());
    }

    @Override
    public View createRightTitleView(Context context, ViewGroup parent) {
        parent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press anywhere on the right title area shows a toast with the version
                // name and build time. Returning false leaves the long press unconsumed.
                Methods.showToast("v" + AppConfig.getVersionName() + " " + Methods.getBuildTime(),true);
                return false;
            }
        });
        return super.createRightTitleView(context, parent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_more_tab_setting_about_new_version:
                if (isUpdateAvailable) {
                    UpdateUtil.INSTANCE.showDialog();
                } else {
                    UpdateUtil.INSTANCE.toGooglePlay();
                }
                break;
            case R.id.iv_about_chime:
                clickCount++;
                // From the seventh tap on, a countdown toast appears. Taps 7, 8, 9 and 10 show 3,
                // 2, 1 and 0 steps left.
                if (clickCount > 6) {
                    Methods.showToast("There are " + (10 - clickCount) + " steps away from crash.",true);
                }
                if (clickCount == 10) {
                    // The counter is reset before the throw, so a fresh series of ten taps is
                    // needed for the next crash.
                    clickCount = 0;
                    throw new RuntimeException("This is a test crash");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing a null parent means the root's layout parameters from the XML are not applied
        // against a container.
        View view = inflater.inflate(R.layout.about_layout, null);
        initViews(view);
        bindListeners();
        return view;
    }

    @Override
    public String getPageName() {
        return "More_settings_about";
    }

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        // Closes any update dialog opened from this page so it does not stay up after the page is
        // gone.
        UpdateUtil.INSTANCE.dismissDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
