/*
 * Writes messages to logcat under a tag naming the calling class, method and line, and can append
 * them to one text file per day. The public entry calls log, which drops null or empty messages
 * and returns at once when logging is off, filters by the global level, and splits long messages
 * into 4000-character chunks. File entries are formatted under a class lock and appended by a new
 * background thread. Settings and the cached stack depth are static and shared by every caller.
 */
package com.torsavo.boanjie.util;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @desc 日志工具类
 */
public class Logger {
    private static boolean enabled = true; // 是否启用日志，默认开启
    private static boolean fileLogEnabled = false; // 是否启用文件日志，默认关闭
    /**
     * With 'v' every type prints; 'e', 'w' or 'd' narrow output as checked in log.
     */
    private static char level = 'v'; // 默认冗余日志等级
    private static String defaultTag = "TAG"; // log的全局TAG
    /**
     * Joined directly with the day's file name, so a directory here must end with its separator.
     */
    private static String logDirectory = null; // 用于存储日志文件的文件夹
    /**
     * Caller frame depth, found on the first generateTag call and then reused; every call must
     * reach generateTag through the same number of frames for the tag to name the real caller.
     */
    private static int stackIndex = 0;

    public static void logError(Object error) {
        // Calls toString on the argument, so null throws; the message is routed at type 'e' with
        // no throwable.
        log(defaultTag, error.toString(), null, 'e');
    }

    /**
     * log实现方法
     */
    private static void log(String tag, String msg, Throwable tr, char type) {
        if (null == msg || msg.isEmpty() || !enabled) {
            return;
        }

        //控制台日志
        if ('e' == type && ('e' == level || 'v' == level)) {
            // Each type prints only at certain levels: 'e' at 'e' or 'v', 'w' at 'w' or 'v', and
            // 'd' and 'i' at 'd' or 'v'.
            printChunks(generateTag(tag), msg, tr, 'e');
        } else if ('w' == type && ('w' == level || 'v' == level)) {
            printChunks(generateTag(tag), msg, tr, 'w');
        } else if ('d' == type && ('d' == level || 'v' == level)) {
            printChunks(generateTag(tag), msg, tr, 'd');
        } else if ('i' == type && ('d' == level || 'v' == level)) {
            printChunks(generateTag(tag), msg, tr, 'i');
        }

        //存储本地日志文件
        if (fileLogEnabled) {
            // Log.getStackTraceString returns an empty string for a null throwable, so such
            // entries hold the message and a newline only.
            writeToFile(type, generateTag(tag), msg + "\n" + Log.getStackTraceString(tr));
        }
    }

    /**
     * 控制台输出日志，按长度分段打印
     */
    private static void printChunks(String tag, String msg, Throwable tr, char type) {
        int maxLength = 4000; // 一次最多打印的字符数
        int msgLength = msg.length();
        int count = 0;

        // Example: a 9000-character message prints as three chunks, 0 to 4000, 4000 to 8000 and
        // 8000 to 9000, each with the same tag and throwable.
        while (count * maxLength < msgLength) {
            String msgChunk;
            int startIndex = count * maxLength;
            // The end index is capped at the message length, so only the last chunk can be
            // shorter.
            int endIndex = maxLength * (count + 1) < msgLength ? maxLength * (count + 1) : msgLength;
            msgChunk = msg.substring(startIndex, endIndex);

            switch (type) {
                case 'e':
                    Log.e(tag, msgChunk, tr);
                    break;
                case 'w':
                    Log.w(tag, msgChunk, tr);
                    break;
                case 'd':
                    Log.d(tag, msgChunk, tr);
                    break;
                case 'i':
                    Log.i(tag, msgChunk, tr);
                    break;
            }
            count++;
        }
    }

    /**
     * 写日志至文件
     */
    private static synchronized void writeToFile(char type, String tag, String msg) {
        //以天为单位
        Date now = new Date();
        // The file name has month and day but no year, so the same day in a later year appends to
        // the same file.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd", Locale.getDefault());
        String date = sdf.format(now);
        final String path = logDirectory + date + ".txt";
        // Nothing is written unless FileUtils reports that the file exists or was just created.
        if (FileUtils.createOrExistsFile(path)) {
            sdf = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());
            final String content = sdf.format(now) + ":" + type + ":" + tag + ":" + msg + "\n";

            // The append runs on a new thread so the caller does not wait for disk I/O; the
            // method's lock covers only building the path and content.
            new Thread(new Runnable() {
                public void run() {
                    BufferedWriter bw = null;
                    try {
                        // Append mode keeps earlier entries in the day's file.
                        bw = new BufferedWriter(new FileWriter(path, true));
                        bw.write(content);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        CloseUtils.closeQuietly(bw);
                    }
                }
            }).start();

        }
    }

    /**
     * 自动生成tag：Tag[全局TAG] 类名[方法名, 行号]
     *
     * @return 返回生成的Tag
     */
    private static String generateTag(String globalTag) {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        if (stackIndex == 0) {
            for (int i = stackIndex; i < sts.length; i++) {
                // Frames run generateTag, log, logError, then the caller, so the caller sits three
                // frames past the generateTag frame.
                if (sts[i].getMethodName().equals("generateTag")) {
                    stackIndex = i + 3;
                    break;
                }
            }
        }
        StackTraceElement st = sts[stackIndex];

        String className = st.getClassName();
        // Keeps the simple class name, so "a.b.Foo$1" becomes "Foo$1".
        className = className.substring(className.lastIndexOf(".") + 1);

        String methodName = st.getMethodName();

        // Example result: "Tag[TAG] Foo[bar, 42]".
        return String.format("Tag[" + globalTag + "] %s[%s, %d]", className, methodName, st.getLineNumber());
    }
}
