/*
 * Debug-only logging that tags each Android log line with the file and method of the code that
 * called it. A static flag, cleared only by initDebuggable(true), gates every public method, so
 * all calls are silent until then. Each public method reads the caller's name through
 * getStackMessage and getStack, which count fixed frames up from where the stack was captured, so
 * the number of calls between a public method and getStack must stay as it is. Log priority is
 * chosen by the method name.
 */
package jp.co.evbelio.util;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

public class LogUtil {
    private static final String LOG_TAG = "DARK";

    // Index 3 skips getStack, getStackMessage and the logging method, naming its caller
    private static String getStackMessage() {
        return "[" + getStack(3) + "]";
    }

    /**
     * Builds a throwaway exception only to read the current call stack; frame 0 is this method. A
     * caller in Foo.java's bar method yields "Foo.bar". A stack too short for the index gives
     * null, which then prints as "[null]".
     */
    private static String getStack(int index) {
        StackTraceElement stacks[] = new Exception().getStackTrace();
        if (stacks.length > index) {
            StackTraceElement stack = stacks[index];
            return stack.getFileName().replace(".java", "") + "." + stack.getMethodName();
        }
        return null;
    }

    /**
     * Defaults to silent, so a missing initDebuggable call leaves logging off.
     */
    private static boolean prod = true;

    public static void initDebuggable(boolean debuggable) {
        prod = !debuggable;
    }

    /**
     * The two-text variants place the caller tag between the two texts, so d("a", "b") logs
     * "a[Foo.bar]b".
     */
    @Deprecated
    public static void d(String message1, String message2) {
        if (prod)
            return;

        Log.d(LOG_TAG, message1 + getStackMessage() + message2);
    }

    public static void d(String message) {
        if (prod)
            return;

        Log.d(LOG_TAG, getStackMessage() + message);
    }

    public static void d() {
        if (prod)
            return;

        Log.d(LOG_TAG, getStackMessage());
    }

    public static void d(Exception e) {
        if (prod)
            return;

        Log.d(LOG_TAG, getStackMessage(), e);
    }
    
    public static void d(HttpResponse response) {
        if (prod)
            return;
        
        // Stays as the logged text when buffering or reading throws an IOException, which is
        // swallowed.
        String responseStr = "HttpResponse is IOException";
        try {
            // The body is buffered first, so the caller can still read it after logging.
            response.setEntity(new BufferedHttpEntity(response.getEntity()));
            // The body is decoded as UTF-8 whatever charset the response declares.
            responseStr = EntityUtils.toString(response.getEntity(), "UTF-8");
        }catch(ParseException e) {
            responseStr = "HttpResponse is ParseException";
        }catch(IOException e) {}
        Log.d(LOG_TAG, getStackMessage() + "response = " + responseStr);
    }

    @Deprecated
    public static void e(String message1, String message2) {
        if (prod)
            return;

        Log.e(LOG_TAG, message1 + getStackMessage() + message2);
    }

    public static void e(String message) {
        if (prod)
            return;

        Log.e(LOG_TAG, getStackMessage() + message);
    }

    public static void e(Exception e) {
        if (prod)
            return;

        Log.e(LOG_TAG, getStackMessage(), e);
    }

    @Deprecated
    public static void e(String message1, String message2, Exception e) {
        if (prod)
            return;

        Log.e(LOG_TAG, message1 + getStackMessage() + message2, e);
    }

    public static void e(String message, Exception e) {
        if (prod)
            return;

        Log.e(LOG_TAG, getStackMessage() + message, e);
    }

    @Deprecated
    public static void i(String message1, String message2) {
        if (prod)
            return;

        Log.i(LOG_TAG, message1 + getStackMessage() + message2);
    }

    public static void i(String message) {
        if (prod)
            return;

        Log.i(LOG_TAG, getStackMessage() + message);
    }

    @Deprecated
    public static void w(String message1, String message2) {
        if (prod)
            return;

        Log.w(LOG_TAG, message1 + getStackMessage() + message2);
    }

    public static void w(String message) {
        if (prod)
            return;

        Log.w(LOG_TAG, getStackMessage() + message);
    }

    @Deprecated
    public static void w(String message1, String message2, Exception e) {
        if (prod)
            return;

        Log.w(LOG_TAG, message1 + getStackMessage() + message2, e);
    }

    public static void w(String message, Exception e) {
        if (prod)
            return;

        Log.w(LOG_TAG, getStackMessage() + message, e);
    }
    
    /**
     * Prints stack frames 5, 4 and 3 as counted from getStack, outermost first, under the tag
     * "STACK". Each printed frame is indented two spaces deeper than the one before, and a frame
     * missing from a short stack is skipped without adding indent.
     */
    public static void stack() {
        if (prod)
            return;

        String tab = "";
        for (int i = 5; i >= 3; i--) {
            String stack = getStack(i);
            if (stack != null) {
                Log.d("STACK", tab + stack);
                tab += "  ";
            }
        }
    }
}
