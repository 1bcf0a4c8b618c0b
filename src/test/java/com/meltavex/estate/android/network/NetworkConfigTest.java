package com.meltavex.estate.android.network;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import org.robolectric.RuntimeEnvironment;

import com.meltavex.estate.android.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkConfigTest {

    @Test
    public void debugBuildUsesChosenServerReleaseBuildIgnoresIt() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(NetworkConfig.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(NetworkConfig.KEY_SERVER, "http://127.0.0.1:8123").commit();

        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        AppConfig.init(app);
        assertEquals(NetworkConfig.getApiBaseUrl(), NetworkConfig.getBaseUrl());

        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        AppConfig.init(app);
        assertEquals("http://127.0.0.1:8123/", NetworkConfig.getBaseUrl());
    }
}
