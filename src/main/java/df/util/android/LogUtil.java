/*
 * Wraps android.util.Log with level switches held in public static flags, so callers can silence
 * verbose, debug, info or error output at run time. Each level method checks its flag, builds a
 * tag (with a clock suffix while debug logging is on) and joins its arguments with spaces. It then
 * writes either to Log or, when isUsingSystemOut is set, to standard output. The v1s, v2s and v5s
 * variants also pass through a per-method timestamp that lets at most one message through per
 * wall-clock second, while the log overloads ignore the flags entirely.
 */
package df.util.android;

import android.util.Log;

import df.util.Util;
import df.util.type.TimeUtil;

public class LogUtil {

    public static final String TAG = Util.toTAG(LogUtil.class);
    /**
     * All level flags start true. They are plain mutable statics read on every call, so a change
     * takes effect on the next log call.
     */
    public static boolean isLogVerbose = true;
    /**
     * Also decides whether toTimeTag appends the time, so turning it off shortens the tags of
     * every level, not just debug.
     */
    public static boolean isLogDebug = true;
    public static boolean isLogInfo = true;
    public static boolean isLogError = true;
    /**
     * When true, messages print to System.out as the tag, " : " and the joined hints, instead of
     * going to Log.
     */
    public static boolean isUsingSystemOut = false;

    /**
     * A call with only String arguments binds to this overload rather than the Object one because
     * it is more specific; both produce the same text.
     */
    public static final void v(String tag, String... hintArray) {
        if (!isLogVerbose) {
            return;
        }

        if (isUsingSystemOut) {
            System.out.println(toTimeTag(tag) + " : " + toStringBuilder(hintArray).toString());
        } else {
            Log.v(toTimeTag(tag), toStringBuilder(hintArray).toString());
        }
    }

    /**
     * Second of the last message that v1s let through. It starts at 0, so the first call always
     * passes.
     */
    private static long lastLogTimeSecond1 = 0L;

    /**
     * The throttle check runs before the flag check, so a call still advances lastLogTimeSecond1
     * even with verbose logging off. For calls at 10.2 s, 10.7 s and 11.1 s the seconds are 10, 10
     * and 11: the first and third log, and the second is dropped.
     */
    public static final void v1s(String tag, String... hintArray) {
        if (!isSecond1Passed() || !isLogVerbose) {
            return;
        }

        if (isUsingSystemOut) {
            System.out.println(toTimeTag(tag) + " : " + toStringBuilder(hintArray).toString());
        } else {
            Log.v(toTimeTag(tag), toStringBuilder(hintArray).toString());
        }
    }

    /**
     * Separate timestamp, so v2s throttles independently of v1s and v5s.
     */
    private static long lastLogTimeSecond2 = 0L;

    public static final void v2s(String tag, String... hintArray) {
        if (!isSecond2Passed() || !isLogVerbose) {
            return;
        }

        if (isUsingSystemOut) {
            System.out.println(toTimeTag(tag) + " : " + toStringBuilder(hintArray).toString());
        } else {
            Log.v(toTimeTag(tag), toStringBuilder(hintArray).toString());
        }
    }

    private static long lastLogTimeSecond5 = 0L;

    public static final void v5s(String tag, String... hintArray) {
        if (!isSecond5Passed() || !isLogVerbose) {
            return;
        }

        if (isUsingSystemOut) {
            System.out.println(toTimeTag(tag) + " : " + toStringBuilder(hintArray).toString());
        } else {
            Log.v(toTimeTag(tag), toStringBuilder(hintArray).toString());
        }
    }

    /**
     * Each argument goes through StringBuilder.append(Object), so numbers and other objects print
     * via their toString and null prints as "null".
     */
    public static final void v(String tag, Object... hintArray) {
        if (!isLogVerbose) {
            return;
        }

        if (isUsingSystemOut) {
            System.out.println(toTimeTag(tag) + " : " + toStringBuilder(hintArray).toString());
        } else {
            Log.v(toTimeTag(tag), toStringBuilder(hintArray).toString());
        }
    }

    public static final void v1s(String tag, Object... hintArray) {
        if (!isSecond1Passed() || !isLogVerbose) {
            return;
        }

        if (isUsingSystemOut) {
            System.out.println(toTimeTag(tag) + " : " + toStringBuilder(hintArray).toString());
        } else {
            Log.v(toTimeTag(tag), toStringBuilder(hintArray).toString());
        }
    }

    public static final void v2s(String tag, Object... hintArray) {
        if (!isSecond2Passed() || !isLogVerbose) {
            return;
        }

        if (isUsingSystemOut) {
            System.out.println(toTimeTag(tag) + " : " + toStringBuilder(hintArray).toString());
        } else {
            Log.v(toTimeTag(tag), toStringBuilder(hintArray).toString());
        }
    }

    public static final void v5s(String tag, Object... hintArray) {
        if (!isSecond5Passed() || !isLogVerbose) {
            return;
        }

        if (isUsingSystemOut) {
            System.out.println(toTimeTag(tag) + " : " + toStringBuilder(hintArray).toString());
        } else {
            Log.v(toTimeTag(tag), toStringBuilder(hintArray).toString());
        }
    }

    public static final void d(String tag, String... hintArray) {
        if (!isLogDebug) {
            return;
        }

        if (isUsingSystemOut) {
            System.out.println(toTimeTag(tag) + " : " + toStringBuilder(hintArray).toString());
        } else {
            Log.d(toTimeTag(tag), toStringBuilder(hintArray).toString());
        }
    }

    public static final void d(String tag, Object... hintArray) {
        if (!isLogDebug) {
            return;
        }

        if (isUsingSystemOut) {
            System.out.println(toTimeTag(tag) + " : " + toStringBuilder(hintArray).toString());
        } else {
            Log.d(toTimeTag(tag), toStringBuilder(hintArray).toString());
        }
    }

    public static final void i(String tag, String... hintArray) {
        if (!isLogInfo) {
            return;
        }

        if (isUsingSystemOut) {
            System.out.println(toTimeTag(tag) + " : " + toStringBuilder(hintArray).toString());
        } else {
            Log.i(toTimeTag(tag), toStringBuilder(hintArray).toString());
        }
    }

    public static final void i(String tag, Object... hintArray) {
        if (!isLogInfo) {
            return;
        }

        if (isUsingSystemOut) {
            System.out.println(toTimeTag(tag) + " : " + toStringBuilder(hintArray).toString());
        } else {
            Log.i(toTimeTag(tag), toStringBuilder(hintArray).toString());
        }

    }

    public static final void e(String tag, String... hintArray) {
        if (!isLogError) {
            return;
        }

        if (isUsingSystemOut) {
            System.out.println(toTimeTag(tag) + " : " + toStringBuilder(hintArray).toString());
        } else {
            Log.e(toTimeTag(tag), toStringBuilder(hintArray).toString());
        }
    }

    public static final void e(String tag, Object... hintArray) {
        if (!isLogError) {
            return;
        }

        if (isUsingSystemOut) {
            System.out.println(toTimeTag(tag) + " : " + toStringBuilder(hintArray).toString());
        } else {
            Log.e(toTimeTag(tag), toStringBuilder(hintArray).toString());
        }
    }

    /**
     * On the System.out path the message goes to System.out while printStackTrace writes the trace
     * to System.err; a null e throws NullPointerException there.
     */
    public static final void e(String tag, String hint1, Throwable e) {
        if (!isLogError) {
            return;
        }

        if (isUsingSystemOut) {
            System.out.println(toTimeTag(tag) + " : " + hint1);
            e.printStackTrace();
        } else {
            Log.e(toTimeTag(tag), hint1, e);
        }
    }

    /**
     * The two hints are joined with one space, and unlike the varargs forms there is no trailing
     * space.
     */
    public static final void e(String tag, String hint1, String hint2, Throwable e) {
        if (!isLogError) {
            return;
        }

        if (isUsingSystemOut) {
            System.out.println(toTimeTag(tag) + " : " + hint1 + " " + hint2);
            e.printStackTrace();
        } else {
            Log.e(toTimeTag(tag), hint1 + " " + hint2, e);
        }
    }

    /**
     * Appends the time in brackets only while isLogDebug is true: a tag T becomes T, "[", the
     * TimeUtil.toStringOfHHmmss() result and "]".
     */
    private static String toTimeTag(String tag) {
        return isLogDebug ? tag + "[" + TimeUtil.toStringOfHHmmss() + "]" : tag;
    }

    /**
     * Every hint is followed by one space, including the last, so "a", "b" yields "a b ". An empty
     * array gives an empty string, and a null element appears as "null".
     */
    private static StringBuilder toStringBuilder(String[] hintArray) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hintArray.length; i++) {
            String hint = hintArray[i];
            sb.append(hint).append(" ");
        }
        return sb;
    }

    private static StringBuilder toStringBuilder(Object[] hintArray) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hintArray.length; i++) {
            Object hint = hintArray[i];
            sb.append(hint).append(" ");
        }
        return sb;
    }

    /**
     * Works in whole seconds since the epoch. It returns true and records the second only when the
     * current second is later than the recorded one, so it is true at most once per second.
     */
    private static boolean isSecond1Passed() {
        boolean isLog = false;
        long currentTimeSecond = System.currentTimeMillis() / 1000;
        if (lastLogTimeSecond1 < currentTimeSecond) {
            lastLogTimeSecond1 = currentTimeSecond;

            isLog = true;
        }

        return isLog;
    }

    /**
     * Same test as isSecond1Passed on its own field: true at most once per wall-clock second, not
     * once per two.
     */
    private static boolean isSecond2Passed() {
        boolean isLog = false;
        long currentTimeSecond = System.currentTimeMillis() / 1000;
        if (lastLogTimeSecond2 < currentTimeSecond) {
            lastLogTimeSecond2 = currentTimeSecond;

            isLog = true;
        }

        return isLog;
    }

    /**
     * Same test again on its own field: true at most once per wall-clock second, not once per
     * five.
     */
    private static boolean isSecond5Passed() {
        boolean isLog = false;
        long currentTimeSecond = System.currentTimeMillis() / 1000;
        if (lastLogTimeSecond5 < currentTimeSecond) {
            lastLogTimeSecond5 = currentTimeSecond;

            isLog = true;
        }

        return isLog;
    }

    /**
     * The log overloads ignore every flag and isUsingSystemOut. They always write under LogUtil's
     * own TAG, to Log.d or, for a Throwable, to Log.e.
     */
    public static final void log(int i0) {
        Log.d(TAG, "i0 = " + i0);
    }

    public static final void log(int i0, int i1) {
        Log.d(TAG, "i0 = " + i0 + ", i1 = " + i1);
    }

    public static final void log(String s0) {
        Log.d(TAG, "s0 = " + s0);
    }

    public static final void log(String s0, String s1) {
        Log.d(TAG, "s0 = " + s0 + ", s1 = " + s1);
    }

    public static final void log(Throwable e) {
        Log.e(TAG, "exception", e);
    }

    /**
     * Creates an Exception with hint as its message, so the logged stack trace shows where
     * exception was called. It goes through the two-hint e, so it is silenced when isLogError is
     * false.
     */
    public static void exception(String tag, String hintHead, String hint) {
        e(tag, hintHead, hint, new Exception(hint));
    }

}
