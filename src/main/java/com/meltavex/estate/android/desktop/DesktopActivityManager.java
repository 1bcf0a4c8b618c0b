package com.meltavex.estate.android.desktop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.meltavex.estate.android.doorknock.DoorKnockTabFragment;
import com.meltavex.estate.android.people.ui.AddLeadFragment;
import com.meltavex.estate.android.splash.SplashActivity;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.webview.InnerWebViewFragment;

import java.util.HashMap;

/**
 * Routes requests to open desktop tabs and fragments. In the foreground it starts
 * NewDesktopActivity or the target directly. Otherwise it restarts from SplashActivity and keeps
 * the target in fields until resumePending runs.
 */
public class DesktopActivityManager {
    private static DesktopActivityManager instance;
    private boolean isForeground = false;
    private boolean pendingLaunch = false;
    private Class<? extends BaseActivity> activityClass;
    private Class<? extends BaseFragment> fragmentClass;
    private Bundle fragmentArgs;
    private int pendingTabType = 0;
    private Bundle pendingArgs = null;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the instance, so the
     * delayed launch runs on that thread.
     */
    private Handler handler = new Handler();
    private HashMap<String,Object> extraParams;

    public static DesktopActivityManager getInstance() {
        if (instance == null) {
            instance = new DesktopActivityManager();
        }
        return instance;
    }

    /**
     * isForeground is only ever set to true, and this is its only writer.
     */
    protected void markForeground() {
        isForeground = true;
    }

    /**
     * Launches whatever the last add or open call stored, if anything; nothing happens unless
     * markForeground was called first.
     */
    protected void resumePending(Context context) {
        launchPendingIntent(context);
    }


    /**
     * Stores the target, then brings up the desktop on tab 3. pendingLaunch is set on both paths,
     * so the stored target opens on the next resumePending.
     */
    public void addFragmentToDesktop(final Context context,Class<? extends BaseActivity> activityClass, Class<? extends BaseFragment> _fragment, Bundle _args,HashMap<String,Object> extrasMap) {
        Log.d("DesktopActivityManager", "addChatFragmentinDeskTop  fragment" + _fragment + " _args " + _args);

        this.activityClass = activityClass;
        fragmentClass = _fragment;
        fragmentArgs = _args;
        extraParams = extrasMap;

        if (isForeground) {
            pendingLaunch = true;
            Intent intent = new Intent(context, NewDesktopActivity.class);
            // CLEAR_TOP from an Activity reuses the existing desktop. A non-Activity context needs
            // NEW_TASK or startActivity throws.
            if (context instanceof Activity) {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("extra_show_tab_type",3);
            context.startActivity(intent);
        } else {
            pendingLaunch = true;

            Intent intent = new Intent(context, SplashActivity.class);
            // NEW_TASK with CLEAR_TASK drops any existing task so the app restarts from the splash
            // screen; the stored target waits for resumePending.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("from", "DesktopActivityManager");
            intent.putExtra("extra_show_tab_type",3);
            context.startActivity(intent);

        }
    }

    /**
     * Foreground: opens the target at once and leaves pendingLaunch untouched. Background: stores
     * it and restarts from splash for a later launch.
     */
    public void addSecondFragmentToDesktop(final Context context,Class<? extends BaseActivity> activityClass, Class<? extends BaseFragment> _fragment, Bundle _args,HashMap<String,Object> extrasMap) {
        Log.d("DesktopActivityManager", "addSecodnFragmentDesktop  fragment" + _fragment + " _args " + _args);

        this.activityClass = activityClass;
        fragmentClass = _fragment;
        fragmentArgs = _args;
        extraParams = extrasMap;

        if (isForeground) {
            // With no activity class, TerminalIAcitvity hosts the fragment by class name, so
            // _fragment must not be null here.
            if(activityClass == null){
                Intent data = new Intent(context,TerminalIAcitvity.class);
                data.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                data.putExtra("the_fragment_args",fragmentArgs);
                data.putExtra("the_show_fragment",_fragment.getName());
                context.startActivity(data);

            }else {
                Intent intent = new Intent(context,activityClass);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(fragmentArgs);
                context.startActivity(intent);
            }
        } else {
            pendingLaunch = true;
            Intent intent = new Intent(context, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("from", "DesktopActivityManager");
            context.startActivity(intent);
        }
    }

    public void openAddLeadFragment(Context context,String fristName,int from,long lendManagerId,long leadTypeIds,String fristClueShowId,long secondClueTypeId,String secondClueShowId){
        AddLeadFragment.startWithSource(context,0,"",fristName,from,lendManagerId,leadTypeIds,fristClueShowId,secondClueTypeId,secondClueShowId);
    }

    /**
     * A null args becomes an empty Bundle, so the tab always receives a sub-fragment bundle.
     */
    public void openChatFragment2(final Context context, final Bundle args) {
        Log.d("DesktopActivityManager", "openChatFragment()");
        Bundle _args = args;
        if(_args == null){
            _args = new Bundle();
        }
        if (isForeground) {
            Intent intent = new Intent(context, NewDesktopActivity.class);
            if (context instanceof Activity) {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("extra_show_tab_type",3);
            intent.putExtra("extra_sub_fragment_data",_args);
            context.startActivity(intent);
            Log.d("AAA", "3");
        } else {
            // The tab type and the args go on the splash intent; the args are also kept in pendingArgs.
            pendingTabType = 3;
            pendingArgs = _args;
            Intent intent = new Intent(context, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("from", "DesktopActivityManager");
            intent.putExtra("extra_show_tab_type",pendingTabType);
            intent.putExtra("extra_sub_fragment_data",pendingArgs);


            context.startActivity(intent);
            Log.d("AAA", "4");
        }
    }

    public void openDoorKnockFragment(Context context) {
        DoorKnockTabFragment.open(context,false);
    }

    /**
     * args must not be null because url is read first. A non-empty url opens InnerWebViewFragment;
     * an empty or missing one falls back to tab 0.
     */
    public void openWebView(Context context, final Bundle args) {
        String url = args.getString("url");
        if(isForeground){
            if(url!=null&&!TextUtils.isEmpty(url)){
                TerminalIAcitvity.WrapIntent wrapIntent = new TerminalIAcitvity.WrapIntent(context, InnerWebViewFragment.class, args,extraParams);
                wrapIntent.start();
            }else{
                Intent intent = new Intent(context, NewDesktopActivity.class);
                if (context instanceof Activity) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.putExtra("extra_show_tab_type", 0);
                context.startActivity(intent);
            }
        }else {
            // Only a non-empty url replaces the stored fragment. Otherwise resumePending still
            // launches the target from an earlier call.
            pendingLaunch=true;
            if(url!=null&&!TextUtils.isEmpty(url)){
                fragmentClass = InnerWebViewFragment.class;
                fragmentArgs = args;
            }
            Intent intent = new Intent(context, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("from", "DesktopActivityManager");
            context.startActivity(intent);
        }
    }

    public void openTabWithArgs(Context context, Bundle data) {
        if(isForeground){
                Intent intent = new Intent(context, NewDesktopActivity.class);
                if (context instanceof Activity) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.putExtra("extra_show_tab_type",1);
                intent.putExtra("extra_sub_fragment_data",data);
                context.startActivity(intent);
        }else {
            // Unlike the other openers, this path puts the tab type and data on the splash intent
            // itself, without the "from" extra.
            pendingTabType = 1;
            pendingArgs = data;
            Intent intent = new Intent(context, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("extra_show_tab_type",pendingTabType);
            intent.putExtra("extra_sub_fragment_data",pendingArgs);
            context.startActivity(intent);

        }
    }

    /**
     * Same as openTabWithArgs, except the foreground intent also carries
     * show_check_permission=false; the background path does not.
     */
    public void openTabWithArgsNoPermission(Context context, Bundle data) {
        if(isForeground){
            Intent intent = new Intent(context, NewDesktopActivity.class);
            intent.putExtra("show_check_permission",false);
            if (context instanceof Activity) {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("extra_show_tab_type",1);
            intent.putExtra("extra_sub_fragment_data",data);
            context.startActivity(intent);
        }else {
            pendingTabType = 1;
            pendingArgs = data;
            Intent intent = new Intent(context, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("extra_show_tab_type",pendingTabType);
            intent.putExtra("extra_sub_fragment_data",pendingArgs);
            context.startActivity(intent);

        }
    }

    public void openChimeFragment(final Context context) {
        Log.d("DesktopActivityManager", "openChimeFragment()");
        if (isForeground) {
            Intent intent = new Intent(context, NewDesktopActivity.class);
            if (context instanceof Activity) {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("extra_show_tab_type",0);
            context.startActivity(intent);
        } else {
            pendingTabType = 0;
            Intent intent = new Intent(context, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("from", "DesktopActivityManager");
            context.startActivity(intent);
        }
    }


    // Opens the stored activity/fragment shortly after the desktop comes to the foreground.
    private void launchPendingIntent(final Context context) {
        // Runs only if something was stored and the desktop is in the foreground. pendingLaunch is
        // cleared right after posting, so a second call within the delay posts nothing.
        if (pendingLaunch && isForeground) {

            // The fields are read when the runnable runs, not when it is posted, so any add or
            // open call within the 200 ms changes what opens.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Both classes: fragment in the given activity. Fragment only: default host.
                    // Activity only: plain start with fragmentArgs as extras. Neither: nothing
                    // opens.
                    if (activityClass != null && fragmentClass!=null) {
                        TerminalIAcitvity.WrapIntent wrapIntent = new TerminalIAcitvity.WrapIntent(context, fragmentClass,fragmentArgs,extraParams,activityClass);
                        wrapIntent.start();
                    } else if(activityClass == null && fragmentClass!=null){
                        TerminalIAcitvity.WrapIntent wrapIntent = new TerminalIAcitvity.WrapIntent(context, fragmentClass,fragmentArgs,extraParams);
                        wrapIntent.start();
                    }else if(activityClass != null && fragmentClass==null){
                        Intent intent = new Intent(context, activityClass);
                        intent.putExtras(fragmentArgs);
                        context.startActivity(intent);
                    }
                    // Clearing both classes stops the same target from opening twice; fragmentArgs
                    // and extraParams are left as they are.
                    fragmentClass = null;
                    activityClass = null;
                }
            },200);
            pendingLaunch = false;
        }
    }
}
