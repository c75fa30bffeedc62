/*
 * Makes sure a regular file exists at a path, creating missing parent directories first.
 */
package com.torsavo.boanjie.util;

import java.io.File;
import java.io.IOException;

/**
 * @desc 文件工具类
 */
public class FileUtils {

    /**
     * 判断文件是否存在，不存在则创建(连同父目录)
     */
    public static boolean createOrExistsFile(String filePath) {
        File file = new File(filePath);
        // An existing path returns isFile, so a directory already at that path yields false and
        // nothing is created.
        if (file.exists()) {
            return file.isFile();
        }
        File parent = file.getParentFile();
        // A bare relative name has no parent and skips this step; a failed mkdirs stops before the
        // file is attempted.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            // Returns false if the file appeared in the meantime, since createNewFile creates only
            // when nothing is there.
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
