/*
 * Wraps android.util.Log so messages are logged only in debug builds, each under a tag naming the
 * calling class, method and line. Every level method runs the same check and then builds the tag
 * from the current thread's stack.
 */
package com.prirevia.android.util;

import android.util.Log;

public class L {

    private L() {
    }

    public static void d(String message) {
        if (isOutput(message)) {
            Log.d(getStackTrace(), message);
        }
    }

    public static void w(String message) {
        if (isOutput(message)) {
            Log.w(getStackTrace(), message);
        }
    }

    public static void i(String message) {
        if (isOutput(message)) {
            Log.i(getStackTrace(), message);
        }
    }

    public static void e(String message) {
        if (isOutput(message)) {
            Log.e(getStackTrace(), message);
        }
    }

    public static void v(String message) {
        if (isOutput(message)) {
            Log.v(getStackTrace(), message);
        }
    }

    /**
     * 出力するかどうかの判定
     *
     * @param message 表示したい文字列
     * @return 出力可能だとtrue
     */
    private static boolean isOutput(String message) {
        // With the debug switch off nothing is logged, and a null message is dropped in every
        // build.
        return AppConfig.isDebug() && message != null;
    }


    private static String getStackTrace(StackTraceElement st) {
        String className = st.getClassName();
        // Keeps only the simple class name, e.g. "com.prirevia.android.util.Utils" becomes "Utils".
        className = className.substring(className.lastIndexOf(".") + 1);

        String methodName = st.getMethodName();

        int lineNumber = st.getLineNumber();

        // Produces tags such as [MainActivity]onCreate(42).
        return "[" + className + "]" + methodName + "(" + lineNumber + ")";
    }

    private static String getStackTrace() {
        StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
        // The fixed index assumes the chain level method then getStackTrace(); calling this from
        // anywhere else, or through an extra wrapper, tags the log with the wrong frame.
        StackTraceElement st = stackTraces[4];
        return getStackTrace(st);

    }

    /**
     * Formats a caller-supplied frame with the same tag layout, free of the stack-depth
     * assumption.
     */
    public static String getMetaInfo(StackTraceElement messageSt) {
        return getStackTrace(messageSt);
    }


}
