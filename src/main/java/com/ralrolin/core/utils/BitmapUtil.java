/*
 * Decodes image files at reduced size, stretches them to exact dimensions, encodes bitmaps as
 * Base64 JPEG, writes them to files and draws wrapped text on a canvas. Both thumbnail methods
 * follow one pattern: a bounds-only decode reads the size, the larger of the width and height
 * ratios picks the sample size, then a second decode loads the pixels. One static Canvas and Rect
 * are reused for exact-size scaling and guarded by synchronizing on the canvas.
 */
package com.ralrolin.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @description 安卓机上图片处理类：
 */
public class BitmapUtil {
    /**
     * Shared by every call to getThumbnailBySizeExactly and only touched inside synchronized
     * (canvas).
     */
    private static Canvas canvas = new Canvas();
    private static Rect rect = new Rect();

    static {
        // 关闭抖动，开启位图过滤
        canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
    }

    /**
     * description: 获取指定压缩比例的图片
     */
    public static Bitmap getThumbnail(Context context, int fixW, int fixH, String fullFilePath) {
        File file = new File(fullFilePath);
        if (!file.exists()) {
            return null;
        } else {
            Options options = new Options();
            // A bounds-only pass fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fullFilePath, options);
            // Example: a 1600x1200 file with fixW and fixH of 400 gives ratios 4 and 3, so
            // inSampleSize is 4 and the result is about 400x300.
            float widthRatio = (float) options.outWidth / fixW;
            float heightRatio = (float) options.outHeight / fixH;
            float ratio = widthRatio > heightRatio ? widthRatio : heightRatio;
            // A ratio under 1 means the image is smaller than the target; holding it at 1 keeps
            // the image from being upscaled.
            if (ratio < 1.0F) {
                ratio = 1.0F;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = (int) Math.ceil(ratio);
            return BitmapFactory.decodeFile(fullFilePath, options);
        }
    }

    /**
     * description: 根据指定宽高获取图片。采样后的图片宽或高不小于指定值时，缩放绘制为指定宽高的图片。
     */
    public static Bitmap getThumbnailBySizeExactly(Context context, int dstWidth, int dstHeight, String fullFilePath) {
        Bitmap bitmap = null;
        Bitmap dst = null;
        File file = new File(fullFilePath);
        if (!file.exists()) {
            return dst;
        } else {
            Options options = new Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fullFilePath, options);
            float widthRatio = (float) options.outWidth / dstWidth;
            float heightRatio = (float) options.outHeight / dstHeight;
            float ratio = widthRatio > heightRatio ? widthRatio : heightRatio;
            if (ratio < 1.0F) {
                ratio = 1.0F;
            }

            options.inJustDecodeBounds = false;
            options.inSampleSize = (int) Math.ceil(ratio);
            bitmap = BitmapFactory.decodeFile(fullFilePath, options);
            if (bitmap == null) {
                return dst;
            }
            // Only sampled images that reach the target on at least one side are redrawn, filling
            // the whole box, so aspect ratio is not kept. Example: a 1000x500 file with a 300x300
            // target gives ratio 3.33, inSampleSize 4 and a 250x125 bitmap, which is below 300 on
            // both sides and is returned as decoded.
            if (bitmap.getWidth() >= dstWidth || bitmap.getHeight() >= dstHeight) {
                // The shared canvas and rect are changed here, so the lock stops concurrent calls
                // from drawing into each other's targets.
                synchronized (canvas) {
                    dst = Bitmap.createBitmap(dstWidth, dstHeight, bitmap.getConfig());
                    canvas.setBitmap(dst);
                    rect.left = 0;
                    rect.top = 0;
                    rect.right = dstWidth;
                    rect.bottom = dstHeight;
                    canvas.drawBitmap(bitmap, null, rect, PaintProvider.getIconPaint());
                    // The sampled source is recycled once drawn, so the caller holds only dst.
                    bitmap.recycle();
                }
            } else {
                dst = bitmap;
            }
            return dst;
        }
    }

    /**
     * description: 获取图片的base64字符串
     */
    public static String getBase64String(Context context, Bitmap bitmap) {
        String uploadBuffer = "";
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // Any exception here, such as from a null bitmap, leaves the result as the empty
            // string.
            bitmap.compress(CompressFormat.JPEG, 100, baos);
            byte[] uploadBytes = baos.toByteArray();
            if (uploadBytes == null) {
                uploadBuffer = null;
            } else {
                uploadBuffer = Base64.encodeToString(uploadBytes, Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return uploadBuffer;
    }

    /**
     * description: 获取图片的尺寸，格式为287X287
     */
    public static String getSizeString(Context context, String fullFilePath) {
        File file = new File(fullFilePath);
        // A missing file yields 0X0 without any decoding.
        if (!file.exists()) {
            return "0X0";
        } else {
            Options options = new Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fullFilePath, options);
            return options.outWidth + "X" + options.outHeight;
        }
    }

    /**
     * description: 回收图片
     */
    public static void recycleBitmap(Bitmap bitmap) {
        // Null or already recycled bitmaps are ignored, so a second call does nothing.
        if (isBitmapAvailable(bitmap)) {
            bitmap.recycle();
        }
    }


    /**
     * description: 判断图片是否有效
     */
    public static boolean isBitmapAvailable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }


    /**
     * description: 保存图片
     */
    public static String saveBitmap(Bitmap bitmap, String strFileName, CompressFormat format, int quality) {
        // Three outcomes: an existing file is left untouched and "" is returned, a successful
        // write returns strFileName, and an IO failure returns null. Missing parent directories
        // are created first.
        String retStr = "";
        File localFile = new File(strFileName);
        if (localFile.exists()) {
            return retStr;
        } else {
            try {
                if (!localFile.getParentFile().exists()) {
                    localFile.getParentFile().mkdirs();
                }
                if (!localFile.exists()) {
                    localFile.createNewFile();
                    localFile = new File(strFileName);
                }
                FileOutputStream fos = new FileOutputStream(localFile);
                bitmap.compress(format, quality, fos);
                fos.flush();
                fos.close();
                return strFileName;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * description: 保存图片
     */
    public static String saveBitmap(Bitmap target, String cropPath) {
        return saveBitmap(target, cropPath, CompressFormat.JPEG, 100);
    }

    /**
     * description: 保存图片至指定目录和系统媒体库
     */
    public static String saveBitmapToSystemMediaStore(Context context, Bitmap target, String dirPath, String destFileName) {
        String ret = saveBitmap(target, dirPath + File.separator + destFileName);
        // This runs whether the save returned a path, an empty string or null; the save result is
        // what is returned.
        FileUtils.saveToSystemMediaStore(context, dirPath, destFileName);
        return ret;
    }


    /**
     * description: 图片文字绘制
     */
    public static void drawText(Canvas canvas, Paint mPaint, String str, int width, int paddingTop, int paddingLeft) {
        // Wraps by character count, not by measuring each row: breakText gives how many leading
        // characters fit in width, and every row takes that many. Example: 23 characters with 10
        // fitting gives 22/10+1 = 3 rows, cut at 0-10, 10-20 and 20-23. Rows are line_space + 5
        // apart, starting at paddingTop.
        int line_space = mPaint.getFontMetricsInt(null);
        int move_distance = 5;

        int startRowIndex = 0;
        int countLineSize = str.length();
        int leftWord = countLineSize;
        int totalRow = 0;

        int measureWidth = mPaint.breakText(str, true, width, null);
        totalRow = (leftWord - 1) / measureWidth + 1;
        for (int row = 0; row < totalRow; row++) {
            int end = startRowIndex + measureWidth;
            if (end >= countLineSize) {
                end = countLineSize;
            }
            canvas.drawText(str.substring(startRowIndex, end), paddingLeft, paddingTop + row * (line_space + move_distance), mPaint);
            startRowIndex = end;
        }
    }

}
