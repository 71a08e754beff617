/*
 * Forwards messages to android.util.Log with a severity prefix. The e method first records one
 * stack frame in a shared static field, and the ERROR prefix then prints that frame's file name
 * and line number. Debug and info messages carry only the prefix.
 */
package com.qualcomm.qti.aon;

import android.util.Log;

public class LogUtil {

    /**
     * Shared by every thread. It is written only by e and read by the error, warning and
     * unsupported branches of LogMsg.
     */
    private static StackTraceElement ste;

    /**
     * eUnsupported and eWarning share the value 3. LogMsg switches on the constant itself, so
     * value does not affect output.
     */
    public enum eSeverity{
        ePerframe(0),
        eDebug(1),
        eInfo(2),
        eUnsupported(3),
        eWarning(3),
        eError(4);

        int value;
        eSeverity(int value) {
            this.value = value;
        }
    }

    public static void d(String TAG, String Message) {
        LogMsg(eSeverity.eDebug, TAG, Message);
    }

    public static void i(String TAG, String Message) {
        LogMsg(eSeverity.eInfo, TAG, Message);
    }

    /**
     * Synchronized so that storing ste and formatting the message happen under one lock for
     * concurrent error calls. The frame at index 3 supplies the file and line in the ERROR prefix.
     */
    public static synchronized void e(String TAG, String Message) {
        ste = Thread.currentThread().getStackTrace()[3];
        LogMsg(eSeverity.eError, TAG, Message);
    }

    /**
     * Forwards with a null Throwable, so no stack trace is appended by Log.
     */
    private static void LogMsg(eSeverity level, String tag, String msg) {
        LogMsg(level, tag, msg, null);
    }

    private static void LogMsg(eSeverity level, String tag, String msg, Throwable tr) {
        switch (level) {
            case eError:
                Log.e(tag, "ERROR: " + ste.getFileName() + "(" + ste.getLineNumber() + ") - " + msg, tr);
                break;
            case eWarning:
                Log.w(tag, "WARNING: " + ste.getFileName() + "(" + ste.getLineNumber() + ") - " + msg, tr);
                break;
            case eUnsupported:
                Log.w(tag, "UNSUPPORTED: " + ste.getFileName() + "(" + ste.getLineNumber() + ") - " + msg, tr);
                break;
            case eInfo:
                Log.i(tag, "INFO: " + msg, tr);
                break;
            case eDebug:
                Log.d(tag, "DEBUG: " + msg, tr);
                break;
            case ePerframe:
                Log.d(tag, "PERFRAME_LOGGING: " + msg, tr);
                break;
        }
    }
}
