/*
 * Formats log lines and writes them to the Android log under the tag VoXIP_API. Each public Log
 * method reads the caller's class and method from the current stack trace and passes them, with a
 * level and message, to writeLog. writeLog puts a per-thread context label and a dotted indent in
 * front of the message. LogScopeEnter writes a trace line and then deepens the indent, while
 * LogScopeExit shallows the indent before writing its line, so a matching enter and exit print at
 * the same depth. Context and indent are held in ThreadLocals, so each thread keeps its own.
 */
package com.solvidor.VOIPManagerAndroid;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

//
//  Internal Logging Class
//
// Critical messages are always written; all other levels are written only
// when VoXIPDefaultsInternal.isLogsEnabled is set.

public class VoXIPLogger {

    // enum to define log levels
    public enum VoXIPLogLevel {
        /**
         * Values are distinct powers of two, and All sets the low eight bits; value() exposes the
         * number and toString() the label printed in the line.
         */
        VoXIPLogLevel_Disabled  (0),
        VoXIPLogLevel_Critical  (1),
        VoXIPLogLevel_Error     (2),
        VoXIPLogLevel_Warn      (4),
        VoXIPLogLevel_Debug     (8),
        VoXIPLogLevel_Info      (16),
        VoXIPLogLevel_Trace     (32),
        VoXIPLogLevel_Stream    (64),
        VoXIPLogLevel_All       (0xFF);

        private int levelValue;

        VoXIPLogLevel(int levelValue) {
            this.levelValue = levelValue;
        }

        //Returns the numeric value of the level
        public int value() {
            return levelValue;
        }

        //Returns the string used in log
        @Override
        public String toString() {
            // Labels are padded to five characters so the column after them lines up; Disabled and
            // All have no label and print N/A.
            switch (this) {
                case VoXIPLogLevel_Error: return "ERROR";
                case VoXIPLogLevel_Critical: return "CRTCL";
                case VoXIPLogLevel_Warn: return "WARN ";
                case VoXIPLogLevel_Debug: return "DEBUG";
                case VoXIPLogLevel_Info: return "INFO ";
                case VoXIPLogLevel_Trace: return "TRACE";
                case VoXIPLogLevel_Stream: return "STRM ";
                default: return "N/A";
            }
        }
    }

    private static ThreadLocal<String> context = new ThreadLocal<String>();
    private static ThreadLocal<String> indent = new ThreadLocal<String>();
    static {
        // A static initializer runs only on the thread that loads the class, so other threads
        // start with null in both ThreadLocals; writeLog and the indent methods treat null as
        // empty.
        context.set("");
        indent.set("");
    }

    /**
     * A null context is stored as empty, which the format in writeLog then pads to fifteen spaces.
     */
    public static void SetContext(String context)
    {
        if (context != null) {
            VoXIPLogger.context.set(context);
        } else {
            VoXIPLogger.context.set("");
        }
    }

    public static void LogIndentPush()
    {
        String indent = VoXIPLogger.indent.get();
        if (indent == null)
            indent = "";

        // Two dots per level, capped at 30 characters (fifteen levels); at the cap a push leaves
        // the indent unchanged. Example: "" becomes "..", then "....".
        if ((indent.length() + 2) <= 30) {
            for (int i = 0; i < 2; i++) {
                indent += ".";
            }
            VoXIPLogger.indent.set(indent);
        }
    }

    public static void LogIndentPop() {
        String indent = VoXIPLogger.indent.get();
        // With fewer than two characters there is nothing to remove, so popping at zero depth does
        // nothing.
        if (indent != null && indent.length() >= 2) {
            indent = indent.substring(2);
            VoXIPLogger.indent.set(indent);
        }
    }

    public static void LogDebug(String message) {
        // Frame 3 is taken as the caller of LogDebug, which relies on the runtime putting two
        // frames (the stack walk and Thread.getStackTrace) ahead of this method; calling through
        // another wrapper method would report the wrapper instead.
        String className = Thread.currentThread().getStackTrace()[3].getClassName();
        // lastIndexOf returns -1 for a class without a package, so substring(0) keeps the whole
        // name; nested classes keep their $ suffix.
        int i = className.lastIndexOf('.');
        String classWithoutPackage = className.substring(i + 1);

        String methodName = Thread.currentThread().getStackTrace()[3].getMethodName();
        writeLog(VoXIPLogLevel.VoXIPLogLevel_Debug, classWithoutPackage, methodName, message);
    }

    public static void LogInfo(String message)
    {
        String className = Thread.currentThread().getStackTrace()[3].getClassName();
        int i = className.lastIndexOf('.');
        String classWithoutPackage = className.substring(i + 1);

        String methodName = Thread.currentThread().getStackTrace()[3].getMethodName();
        writeLog(VoXIPLogLevel.VoXIPLogLevel_Info, classWithoutPackage, methodName, message);
    }

    private static void logTrace(String className, String methodName, String message) {
        writeLog(VoXIPLogLevel.VoXIPLogLevel_Trace, className, methodName, message);
    }

    public static void LogScopeEnter(String... params) {
        StringBuilder p = new StringBuilder();
        // Arguments are name/value pairs: ("id","5","mode","x") yields "(id=5,mode=x)". An odd or
        // zero count adds nothing, so only the method name is printed.
        if (params.length > 0 && params.length % 2 == 0) { //even params only
            p.append('(');
            for (int i = 0; i < params.length; i += 2) {
                p.append(params[i]);
                p.append('=');
                p.append(params[i + 1]);
                p.append(',');
            }
            // Drops the comma appended after the last pair.
            p.deleteCharAt(p.length() - 1);
            p.append(')');
        }

        // The stack is read here rather than inside logTrace, so frame 3 is still the caller of
        // LogScopeEnter.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        String fullClassName = stack[3].getClassName();

        int i = fullClassName.lastIndexOf('.');
        String className = fullClassName.substring(i + 1);
        String stackInfo = stack[3].getMethodName() + p;

        logTrace(className, stackInfo, "enter");
        // Pushed after the enter line so that line prints at the outer depth.
        LogIndentPush();
    }

    public static void LogScopeExit() {
        // Popped before writing so the exit line prints at the same depth as its enter line.
        LogIndentPop();

        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        String fullClassName = stack[3].getClassName();
        int i = fullClassName.lastIndexOf('.');
        String className = fullClassName.substring(i + 1);
        String stackInfo = stack[3].getMethodName();

        logTrace(className, stackInfo, "exit");
    }

    // Stream-level messages are formatted but not written to logcat by writeLog
    public static void LogStream(String message) {
        String className = Thread.currentThread().getStackTrace()[3].getClassName();
        int i = className.lastIndexOf('.');
        String classWithoutPackage = className.substring(i + 1);

        String methodName = Thread.currentThread().getStackTrace()[3].getMethodName();
        writeLog(VoXIPLogLevel.VoXIPLogLevel_Stream, classWithoutPackage, methodName, message);
    }

    public static void LogWarn(String message) {
        String className = Thread.currentThread().getStackTrace()[3].getClassName();
        int i = className.lastIndexOf('.');
        String classWithoutPackage = className.substring(i + 1);

        String methodName = Thread.currentThread().getStackTrace()[3].getMethodName();
        writeLog(VoXIPLogLevel.VoXIPLogLevel_Warn, classWithoutPackage, methodName, message);
    }

    public static void LogError(String message) {
        String className = Thread.currentThread().getStackTrace()[3].getClassName();
        int i = className.lastIndexOf('.');
        String classWithoutPackage = className.substring(i + 1);

        String methodName = Thread.currentThread().getStackTrace()[3].getMethodName();
        writeLog(VoXIPLogLevel.VoXIPLogLevel_Error, classWithoutPackage, methodName, message);
    }

    public static void LogError(String message, Exception e) {
        String className = Thread.currentThread().getStackTrace()[3].getClassName();
        int i = className.lastIndexOf('.');
        String classWithoutPackage = className.substring(i + 1);

        String methodName = Thread.currentThread().getStackTrace()[3].getMethodName();
        // The exception's stack trace is rendered into a string so it travels inside the single
        // message given to writeLog; a null getMessage prints as "null".
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        e.printStackTrace(pw);

        //appends exception with message at ERROR level
        writeLog(VoXIPLogLevel.VoXIPLogLevel_Error, classWithoutPackage, methodName,
                message + " Exception:"  + e.getMessage() + " Trace: " + sw.getBuffer().toString());
    }

    public static void LogCritical(String message) {
        String className = Thread.currentThread().getStackTrace()[3].getClassName();
        int i = className.lastIndexOf('.');
        String classWithoutPackage = className.substring(i + 1);

        String methodName = Thread.currentThread().getStackTrace()[3].getMethodName();
        writeLog(VoXIPLogLevel.VoXIPLogLevel_Critical, classWithoutPackage, methodName, message);
    }

    public static void LogDeprecated(VoXIPLogLevel logLevel, String nonDeprecateMethod, String message)
    {// deprecated events are always logged at debug level; logLevel is ignored
        // No stack lookup happens here: the fixed word fills the class slot and the supplied name
        // the method slot, giving e.g. "DEPRECATED.oldCall"; being debug level, it is written only
        // when logs are enabled.
        writeLog(VoXIPLogLevel.VoXIPLogLevel_Debug,"DEPRECATED",nonDeprecateMethod,message);
    }

    private static void writeLog(VoXIPLogLevel logLevel, String className, String methodName, String message) {
        // critical messages are always written, others only if logging is enabled
        if (logLevel == VoXIPLogLevel.VoXIPLogLevel_Critical ||
            VoXIPDefaultsInternal.isLogsEnabled) {
            String ctx = VoXIPLogger.context.get();
            String ind = VoXIPLogger.indent.get();

            // Resetting the ThreadLocal on null also settles it for later calls on threads that
            // never ran the static initializer.
            if (ctx == null) {
                ctx = "";
                context.set("");
            }
            if (ind == null) {
                ind = "";
                indent.set("");
            }

            // Formatted log message
            String logString = String.format("[%s] [%-15.15s] %s%s.%s - %s", logLevel.toString(),
                    ctx, ind, className, methodName, message);

            // A finished line looks like "[DEBUG] [call-1         ] ....Foo.bar - msg", since
            // %-15.15s left-aligns the context and pads or cuts it to fifteen characters. Stream,
            // Disabled and All fall to the default branch and are not written.
            switch (logLevel) {
                case VoXIPLogLevel_Error:
                case VoXIPLogLevel_Critical:
                    // Error and Critical share the Android error priority; only the label inside
                    // the line tells them apart.
                    Log.e("VoXIP_API", logString); break;
                case VoXIPLogLevel_Warn:
                    Log.w("VoXIP_API", logString); break;
                case VoXIPLogLevel_Debug:
                    Log.d("VoXIP_API", logString); break;
                case VoXIPLogLevel_Info:
                    Log.i("VoXIP_API", logString); break;
                case VoXIPLogLevel_Trace:
                    Log.v("VoXIP_API", logString); break;
                default:
                    break;
            }
        }
    }

}
