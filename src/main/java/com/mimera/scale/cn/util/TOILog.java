/*
 * Gates Android logcat output behind one process-wide level, and can append lines to a dated text
 * file in external storage. setLog changes the static level shared by all callers, and validateLog
 * reads it. Every logging helper except write prints nothing while the level is LOG_LEVEL_NOT_USE.
 * e and both d overloads prefix the message with the caller's file, method and line, taken from a
 * fresh stack trace, while v, i and w pass the message through.
 */
package com.mimera.scale.cn.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TOILog {

    public final static int LOG_LEVEL_DEBUG = 1;
    public final static int LOG_LEVEL_NOT_USE = 0;

    /**
     * Starts disabled, so nothing is printed until setLog is called with a level above 0.
     */
    private static int mLogLevel = LOG_LEVEL_NOT_USE;

    private final static String mAbsolutePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/";
    private final static String defaultName = "TOILog";
    private static final Date date = new Date();
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private static final SimpleDateFormat logDateFormat = new SimpleDateFormat("|MM-dd|HH:mm|ss.SSS|", Locale.getDefault());

    /**
     * Building an instance resets the shared static level, which turns logging off for every
     * caller.
     */
    public TOILog() {
        mLogLevel = LOG_LEVEL_NOT_USE;
    }

    public static void setLog(int logLevel ) {
        mLogLevel = logLevel;
    }

    public static int getLogLevel() {
        return mLogLevel;
    }

    /**
     * Any level above LOG_LEVEL_NOT_USE enables logging, and levels are not ranked further, so 1
     * and 5 behave alike.
     */
    public static boolean validateLog() {
        if (getLogLevel() > LOG_LEVEL_NOT_USE) {
            return true;
        }

        return false;
    }

    public static void e(String inTag, String inMessage) {
        if (validateLog()) {
            String message = msgNullChecked(inMessage);

            final Throwable throwable = new Throwable();
            final StackTraceElement[] stackTraceElements = throwable.getStackTrace();
            // Index 0 of the trace is this method, where the Throwable was created, so index 1 is
            // the code that called it. Example output: "Foo.java::onCreate(42): msg".
            final StackTraceElement caller = stackTraceElements[1];
            String className = caller.getFileName();
            String methodName = caller.getMethodName();
            int lineNumber = caller.getLineNumber();
            Log.e(inTag, className + "::" + methodName + "(" + lineNumber + "): " + message);
        }
    }

    public static void d(String inTag, String inMessage) {
        if (validateLog()) {
            String message = msgNullChecked(inMessage);

            final Throwable throwable = new Throwable();
            final StackTraceElement[] stackTraceElements = throwable.getStackTrace();
            final StackTraceElement caller = stackTraceElements[1];
            String className = caller.getFileName();
            String methodName = caller.getMethodName();
            int lineNumber = caller.getLineNumber();
            Log.d(inTag, className + "::" + methodName + "(" + lineNumber + "): " + message);
        }
    }
    public static void d(String inMessage) {
        if (validateLog()) {
            String message = msgNullChecked(inMessage);

            final Throwable throwable = new Throwable();
            final StackTraceElement[] stackTraceElements = throwable.getStackTrace();
            final StackTraceElement caller = stackTraceElements[1];
            String className = caller.getFileName();
            String methodName = caller.getMethodName();
            int lineNumber = caller.getLineNumber();
            // This overload always logs under the fixed tag "exceptiontag"; the caller cannot
            // choose it.
            Log.d("exceptiontag", className + "::" + methodName + "(" + lineNumber + "): " + message);
        }
    }

    public static void v(String inTag, String inMessage) {
        if (validateLog()) {
            String message = msgNullChecked(inMessage);
            Log.v(inTag, message);
        }
    }

    public static void i(String inTag, String inMessage) {
        if (validateLog()) {
            String message = msgNullChecked(inMessage);
            Log.i(inTag, message);
        }
    }

    public static void w(String inTag, String inMessage) {
        if (validateLog()) {
            String message = msgNullChecked(inMessage);
            Log.w(inTag, message);
        }
    }

    /**
     * Sends the message to logcat at warning level even when logging is disabled; only the file
     * copy depends on validateLog. The file name is the current date as yyyy-MM-dd plus
     * "-TOILog.txt", so each day gets its own file.
     */
    public static void write(String inTag,String inMessage) {
        Log.w(inTag,inMessage);
        date.setTime(System.currentTimeMillis());
        if (validateLog())
            writeFileLog(dateFormat.format(date)+"-"+defaultName+".txt",inTag,inMessage);
    }

    private static void writeFileLog(String fileName,String inTag,String inMessage){
        // write and this method both set the shared static date, so the timestamp in the line and
        // the date in the file name come from two separate clock reads.
        date.setTime(System.currentTimeMillis());
        File file = new File(mAbsolutePath,fileName);
        // A failed createNewFile is only printed, and the FileWriter below then makes its own
        // attempt to open the file.
        if(!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Opens in append mode, so entries build up in one file per date name, as
        // tag|MM-dd|HH:mm|ss.SSS|message; the writer is closed even when a write fails.
        try (BufferedWriter bfw = new BufferedWriter(new FileWriter(file,true))) {
            bfw.append(inTag+logDateFormat.format(date)+inMessage);
            bfw.newLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Turns a null message into the text "null", so the Log calls always get a non-null string.
     */
    public static String msgNullChecked(String inMessage) {
        if (null == inMessage) {
            return "null";
        } else {
            return inMessage;
        }
    }
}
