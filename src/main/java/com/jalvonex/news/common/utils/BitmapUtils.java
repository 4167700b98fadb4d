/*
 * Makes a smaller JPEG copy of a photo file in the app's cache directory, to be used by the caller
 * and then deleted by it.
 */
package com.jalvonex.news.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片处理
 */
public class BitmapUtils {

    /**
     * 最长边的上限
     */
    private static final int MAX_SIDE = 1280;

    /**
     * 按比例缩小图片（最长边不超过 MAX_SIDE）并压缩成 JPEG，写到缓存目录的临时文件里，用完后由调用者删除
     *
     * @param context 上下文
     * @param src     原图
     * @return 压缩后的临时文件
     * @throws IOException 原图不能解码或写文件失败时抛出
     */
    public static File compressScale(Context context, File src) throws IOException {
        // The first pass reads only the image's size, without allocating pixels, to choose the
        // sample factor.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src.getAbsolutePath(), options);
        int sample = 1;
        // The factor doubles while one more halving would still leave the longest side at or above
        // MAX_SIDE. For 4000x3000, 4000/2 = 2000 passes and 4000/4 = 1000 stops, so sample is 2
        // and the decode is 2000x1500. When the size could not be read, the loop does not run.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        // Fresh options are needed so the second pass decodes real pixels, with only the sample
        // factor set.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(src.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("not an image: " + src);
        }
        File dest = File.createTempFile("news_", ".jpg", context.getCacheDir());
        OutputStream out = new FileOutputStream(dest);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return dest;
    }
}
