/*
 * Writes verbose and warning logs whose message is prefixed with "[file][method][line]" of the
 * code that called the logging method, taken from the current thread's stack.
 */
package com.meltavex.estate.deprecate.log;

import android.util.Log;

@Deprecated
public class RenrenLog {

    private static final String tag = "RenrenLog";

    /**
     * A stack shorter than five frames cannot reach the caller's frame, so the location becomes
     * "[][][]" and an error is logged.
     */
    private static String getCallerLocation(){
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        String location = "";
        // Frame 4 is the code that called the public logging method
        if(5 <= elements.length){
            location = "[" + elements[4].getFileName() +
                    "][" + elements[4].getMethodName() +
                    "][" + elements[4].getLineNumber() + "]";
        }else{
            Log.e(tag,"stack error");
            location = "[][][]";
        }
        return location;
    }

    /**
     * The tag parameter hides the static field, so messages go under the caller's tag; the static
     * tag is used only for the stack error.
     */
    public static void verbose(String tag, String info){
        Log.v(tag,getCallerLocation()+info);
    }

    public static void warning(String tag,String info){
        Log.w(tag,getCallerLocation()+info);
    }

}
