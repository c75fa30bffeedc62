/*
 * Closes any number of streams while ignoring their IOExceptions.
 */
package com.torsavo.boanjie.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * @desc 关闭流
 */
public class CloseUtils {

    /**
     * 安静关闭IO，忽略异常
     */
    public static void closeQuietly(Closeable... closeables) {
        // A null array, such as from an explicit cast of null, returns at once; null elements
        // inside a non-null array are skipped one by one.
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                // Only IOException is swallowed; a runtime exception thrown by close escapes, and
                // any closeables after it stay open.
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
