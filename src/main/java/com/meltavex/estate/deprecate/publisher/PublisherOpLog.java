/*
 * Static helpers that commit click logs through OpLog: logClick sends action "Ca" with the type as
 * lparam, and logClickWithExtra sends "Cf" with the extra as rparam.
 */
package com.meltavex.estate.deprecate.publisher;

import com.meltavex.estate.deprecate.statisticsLog.OpLog;

public class PublisherOpLog {
    public final static class PublisherBtnId {
    }

    public static void logClick(String type) {
        OpLog.newBuilder("Ca").setLparam(type).commit();
    }

    public static void logClickWithExtra(String type,String extra) {
        OpLog.newBuilder("Cf").setLparam(type).setRparam(extra).commit();
    }
}
