/*
 * Writes tagged messages to the Android log only when the application reports debug mode. error
 * and warning forward to log, which prefixes each message with its source in brackets and splits
 * long messages into chunks. Any exception while logging is caught and printed, so callers never
 * see one.
 */
package kr.tordania.android.quotesfix.utils;

import android.util.Log;

import kr.tordania.android.quotesfix.infrastructure.QNFApplication;

public class Logger {
    private static final String TAG = "QNF";

    public enum LogLevel {
        DEBUG,
        INFO,
        WARN,
        ERROR,
    }

    public static void error(String from, String message) {
        Logger.log(LogLevel.ERROR, from, message);
    }

    public static void warning(String from, String message) {
        Logger.log(LogLevel.WARN, from, message);
    }

    /**
     * Longer messages are logged as consecutive chunks through recursion: 9,500 characters become
     * entries of 4,000, 4,000 and 1,500.
     */
    public static void log(LogLevel logLevel, String from, String message) {
        try {
            if(QNFApplication.getInstance().isDebug()) {
                String tmpMessage = "";
                // Each entry carries at most 4,000 characters of message, with the bracketed
                // source prefix added on top.
                int length = 4000;

                if(message.length() > length) {
                    tmpMessage = message.substring(length);
                    message = message.substring(0, length);
                }

                switch (logLevel) {
                    case DEBUG:
                        Log.d(TAG, "[" + from + "]" + " " + message);
                        break;

                    case INFO:
                        Log.i(TAG, "[" + from + "]" + " " + message);
                        break;

                    case WARN:
                        Log.w(TAG, "[" + from + "]" + " " + message);
                        break;

                    case ERROR:
                        Log.e(TAG, "[" + from + "]" + " " + message);
                        break;

                    // Never reached for the four current levels; it covers any level added later
                    // that is not handled above.
                    default:
                        Log.v(TAG, "[" + from + "]" + " " + message);
                        break;
                }

                // An empty remainder ends the recursion after the last chunk.
                if (!tmpMessage.equals(""))
                    Logger.log(logLevel, from, tmpMessage);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
