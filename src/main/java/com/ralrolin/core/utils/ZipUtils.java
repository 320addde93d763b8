package com.ralrolin.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Zip extraction. {@link #status} is "OK" after a successful {@link #ectract}, else the error. */
public class ZipUtils {

    public static String status = "";

    /** Extracts every entry of zip under the folder outDir; with deleteZip the zip is removed after success. */
    public static void ectract(String zip, String outDir, boolean deleteZip) {
        status = "";
        File root = new File(outDir);
        try {
            ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
            try {
                ZipEntry entry;
                while ((entry = in.getNextEntry()) != null) {
                    File out = new File(root, entry.getName());
                    if (!out.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                        throw new IOException("entry outside the target: " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        out.mkdirs();
                    } else {
                        out.getParentFile().mkdirs();
                        FileUtils.copy(in, new FileOutputStream(out));
                    }
                }
            } finally {
                in.close();
            }
            if (deleteZip) {
                new File(zip).delete();
            }
            status = "OK";
        } catch (IOException e) {
            status = e.toString();
        }
    }
}
