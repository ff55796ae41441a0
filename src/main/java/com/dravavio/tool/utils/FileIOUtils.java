/*
 * Static pass-throughs that write a byte array or an input stream to a file and read a file back
 * as text, each returning utilcode's result unchanged.
 */
package com.dravavio.tool.utils;

import java.io.File;
import java.io.InputStream;

/**
 * 文件读写, 交给 utilcodex 的 FileIOUtils.
 */
public final class FileIOUtils {

    private FileIOUtils() {
    }

    public static boolean writeFileFromBytesByStream(String filePath, byte[] bytes) {
        return com.blankj.utilcode.util.FileIOUtils.writeFileFromBytesByStream(filePath, bytes);
    }

    /**
     * The boolean tells whether utilcode managed to write the stream into the file.
     */
    public static boolean writeFileFromIS(File file, InputStream is) {
        return com.blankj.utilcode.util.FileIOUtils.writeFileFromIS(file, is);
    }

    public static String readFile2String(File file) {
        return com.blankj.utilcode.util.FileIOUtils.readFile2String(file);
    }
}
