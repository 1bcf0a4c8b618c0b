package com.meltavex.estate.im.session;

import com.meltavex.estate.uikit.LocationProvider;

/**
 * Session页面地理位置提供者
 */
public class NimDemoLocationProvider implements LocationProvider {

}
