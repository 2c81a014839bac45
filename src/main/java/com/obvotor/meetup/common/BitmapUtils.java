/*
 * Saves a bitmap as a quality-100 JPEG named fname.jpg in a hidden .temp_tmp folder on external
 * storage, replacing any earlier file of that name, and returns the file's path.
 */
package com.obvotor.meetup.common;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {

    public static String saveImg(Bitmap bitmap, String fname) throws Exception{
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String fdir = root + File.separator + ".temp_tmp";
        File f = new File(fdir + File.separator + fname + ".jpg");
        if (f.exists()) {
            f.delete();
        }

        if (!new File(fdir).exists()) new File(fdir).mkdirs();

        f.createNewFile();

        FileOutputStream fos = new FileOutputStream(f);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.flush();
        fos.close();
        // The bitmap is recycled after writing, so callers must not draw or reuse it afterwards.
        bitmap.recycle();
        System.gc();
        return  f.getPath();

    }

}
