/*
 * Reads and writes whole text files by name under the app's files directory, which it gets from
 * MyApplication's instance.
 */
package com.ralrolin.gzsh.util;

import com.ralrolin.core.utils.FileUtils;
import com.ralrolin.gzsh.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and saves a named text file in the app's own storage.
 */
public class FileStorage {

    public static String read(String name) throws IOException {
        // A missing file throws FileNotFoundException, an IOException, to the caller; the finally
        // block closes the stream even when reading fails.
        InputStream in = new FileInputStream(new File(MyApplication.getInstance().getFilesDir(), name));
        try {
            return FileUtils.convertStreamToString(in);
        } finally {
            in.close();
        }
    }

    public static void save(String name, String content) throws IOException {
        // Opening without append replaces any earlier content, and the text is written as UTF-8
        // bytes.
        OutputStream out = new FileOutputStream(new File(MyApplication.getInstance().getFilesDir(), name));
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
