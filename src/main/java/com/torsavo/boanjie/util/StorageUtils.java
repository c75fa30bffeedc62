/*
 * Reports whether external storage is mounted for reading and writing, by comparing its state with
 * MEDIA_MOUNTED.
 */
package com.torsavo.boanjie.util;

import android.os.Environment;

public class StorageUtils {

    /**
     * 判断外部存储状态
     *
     * @return 是否可用
     */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
