/*
 * Hosts one fragment chosen by class name. Callers use the static launch methods or WrapIntent to
 * put the fragment class name and its argument Bundle into an Intent, store any extra object map
 * in the static pendingParams, and start this activity. onCreate reads those extras back, loads
 * the class through the activity's class loader and passes class, arguments and pendingParams to
 * the inherited startFragmentInternal. It finishes when the name is empty or the class cannot be
 * found. The activity registers itself with VarComponent in onCreate and onRestart, and clears
 * that registration in onDestroy only if it still holds this activity.
 */
package com.meltavex.estate.android.ui.newui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.ui.base.AnimationManager;
import com.meltavex.estate.android.ui.base.BaseActivity;

import java.io.Serializable;
import java.util.HashMap;

public class TerminalIAcitvity extends BaseActivity {
    // Extra parameters handed over to the fragment of the page being started
    private static HashMap<String, Object> pendingParams;

    public static class WrapIntent
    {
        private Context context;
        private HashMap<String, Object> extraParams;
        private Intent intent = null;

        public WrapIntent(Context context, Class<?> fragmentClass, Bundle args, HashMap<String, Object> params)
        {
            this(context, fragmentClass, args, params, TerminalIAcitvity.class);
        }

        /**
         * A null context is replaced by EstateApplication.getContext(). The fragment travels as
         * its class name string because onCreate loads it again by that name; a null fragmentClass
         * throws NullPointerException at getName.
         */
        public WrapIntent(Context context, Class<?> fragmentClass, Bundle args, HashMap<String, Object> params, Class<?> activityClass)
        {
            if (context == null)
                context = EstateApplication.getContext();
            this.context = context;
            this.intent = new Intent(context, activityClass);
            this.intent.putExtra("the_show_fragment", fragmentClass.getName());
            this.intent.putExtra("the_fragment_args", args);
            this.extraParams = params;
        }

        public Intent getIntent()
        {
            return this.intent;
        }

        public void start()
        {
            // Stored before startActivity so the value is already in place when the new activity's
            // onCreate reads it.
            TerminalIAcitvity.pendingParams = this.extraParams;
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK; setFlags replaces any flags already on the intent.
            if (!(this.context instanceof Activity))
                this.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(this.intent);
        }

        public void startForResult(int requestCode)
        {
            TerminalIAcitvity.pendingParams = this.extraParams;
            // Without an Activity there is no caller to receive a result, so this falls back to a
            // plain start in a new task and requestCode is dropped.
            if (!(this.context instanceof Activity))
            {
                this.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(this.intent);
                return;
            }
            ((Activity)this.context).startActivityForResult(this.intent, requestCode);
        }

        /**
         * Adds the is_start_activity_forresult extra and returns this so it can be chained, as
         * launchPageForResultWithParams does.
         */
        protected WrapIntent prepareForResult()
        {
            if (this.intent != null)
                this.intent.putExtra("is_start_activity_forresult", true);
            return this;
        }
    }

    /**
     * Passes a null map, so pendingParams becomes null for this launch.
     */
    public static void launchPage(Context context, Class<?> fragmentClass, Bundle args)
    {
        launchPageWithParams(context, fragmentClass, args, null);
    }

    public static void launchPageForResult(Context context, Class<?> fragmentClass, Bundle args, int requestCode)
    {
        launchPageForResultWithParams(context, fragmentClass, args, requestCode, null);
    }

    /**
     * This path has no null check, so a null fragmentClass throws in the WrapIntent constructor.
     */
    public static void launchPageForResultWithParams(Context context, Class<?> fragmentClass, Bundle args, int requestCode, HashMap<String, Object> params)
    {
        new WrapIntent(context, fragmentClass, args, params).prepareForResult().startForResult(requestCode);
    }

    public static void launchPageWithParams(Context context, Class<?> fragmentClass, Bundle args, HashMap<String, Object> params)
    {
        // A null context or fragment class makes the call return without starting anything,
        // leaving pendingParams unchanged.
        if ((context == null) || (fragmentClass == null))
            return;
        new WrapIntent(context, fragmentClass, args, params).start();
    }

    @Override
    public boolean usesFragmentHelper()
    {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The two codes are concatenated with no separator, so request 3 with result -1 logs
        // "3-1".
        Log.d("wht", "onActivityResult " + requestCode + resultCode + " data " + data);
        if (data != null)
            Log.d("wht", "data String " + data.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        BaseLayout baseLayout = new BaseLayout(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        baseLayout.setLayoutParams(layoutParams);
        setContentView(baseLayout);
        baseLayout.showTabHost(false);
        VarComponent.setCurrentActivity(this);
        Intent intent = getIntent();
        String fragmentName = intent.getStringExtra("the_show_fragment");
        Bundle args = intent.getBundleExtra("the_fragment_args");
        // When args carry a non-empty messageType, their messageKey string is copied into the
        // inherited sourceTag; otherwise sourceTag is left as it was.
        if ((args != null) && (!TextUtils.isEmpty(args.getString("messageType"))))
            this.sourceTag = args.getString("messageKey");
        // Without a fragment name there is nothing to host, so the activity closes before touching
        // the class loader.
        if (TextUtils.isEmpty(fragmentName))
        {
            finish();
            return;
        }
        // -1 is the default for no tab passed; the tab is forwarded only inside an existing args
        // Bundle, so it is lost when args is null.
        int selectedTab = intent.getIntExtra("the_selected_tab", -1);
        if ((selectedTab != -1) && (args != null))
            args.putInt("the_selected_tab", selectedTab);
        Class fragmentClass = null;
        try
        {
            // A name that does not resolve leaves fragmentClass null and only prints the stack
            // trace; the activity then finishes below.
            fragmentClass = getClassLoader().loadClass(fragmentName);
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        if (fragmentClass != null)
        {
            // pendingParams is handed over as it stands and is not reset here.
            startFragmentInternal(fragmentClass, args, pendingParams);
        }else{
            finish();
        }
        // The open transition is applied only when is_start_activity_with_ainm is true and the
        // type extra is an ActivityAnimationType; a missing or different value skips it.
        if (!intent.getBooleanExtra("is_start_activity_with_ainm", false) )
            return;
        Serializable animationType = intent.getSerializableExtra("start_activity_with_ainm_type");
        if ((animationType == null) || (!(animationType instanceof AnimationManager.ActivityAnimationType)))
            return;
        AnimationManager.applyTransition(this, true, AnimationManager.ActivityAnimationType.class.cast(animationType));
    }

    @Override
    protected void onDestroy()
    {
        // Clearing only when the registration still points here keeps a newer activity that
        // registered itself from being unset.
        if (VarComponent.getCurrentActivity() == this)
            VarComponent.clearCurrentActivity();
        super.onDestroy();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Re-registers when the activity comes back to the front, since another activity may have
        // taken the slot while this one was stopped.
        VarComponent.setCurrentActivity(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }
}
