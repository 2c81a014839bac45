package com.obvotor.meetup.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.obvotor.meetup.inbox.InboxChatActivity;
import com.obvotor.meetup.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the screens: image scaling for uploads, file paths, portrait URLs, app state
 * checks and text cutting.
 */
public class Utils {

    /** Longest side, in pixels, of a picture read by decodeBitmap. */
    private static final int DECODE_MAX_SIDE = 1280;

    /**
     * Reads the picture at path, scaled down so that its longest side is about DECODE_MAX_SIDE,
     * and returns it encoded as JPEG (quality 80), or null when the picture can't be read.
     */
    public static byte[] decodeBitmap(String path) {
        Bitmap bitmap = decodeScaled(path, DECODE_MAX_SIDE);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    /**
     * Writes a copy of the picture at path, scaled so its longest side is at most max pixels, to
     * the app's temp folder and returns the copy's path. The original path is returned when the
     * picture can't be read or written.
     */
    public static String getThumbUploadPath(String path, int max) {
        Bitmap bitmap = decodeScaled(path, max);
        if (bitmap == null) {
            return path;
        }
        if (bitmap.getWidth() > max || bitmap.getHeight() > max) {
            float scale = (float) max / Math.max(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        File thumb = new File(FileUtil.getTempAppFolderPath(), "upload_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(thumb);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        }
        return thumb.getAbsolutePath();
    }

    private static Bitmap decodeScaled(String path, int max) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= max || options.outHeight / (sampleSize * 2) >= max) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The file fileName in folder dir; the folder is created when missing. */
    public static File getFilePath(String dir, String fileName) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, fileName);
    }

    /** The file system path of a picked picture (file, document or media store uri). */
    public static String getPathByUri4kitkat(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                String[] split = docId.split(":");
                return android.os.Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                return getDataColumn(context, contentUri, null, null);
            } else if ("com.android.providers.media.documents".equals(authority)) {
                String[] split = docId.split(":");
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return uri.getPath();
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.Images.Media.DATA;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * The full URL of a portrait: null when there is none, the value itself when it already is a
     * URL, else the relative path under IMAGE_SERVICE_URL.
     */
    public static String getPotriatURL(String image) {
        if (image == null || image.trim().length() == 0) {
            return null;
        }
        if (image.toLowerCase().startsWith("http")) {
            return image;
        }
        return Constant.IMAGE_SERVICE_URL + image;
    }

    /** True when the chat screen is the top activity of the app's task. */
    public static boolean isInboxChartActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && InboxChatActivity.class.getName().equals(tasks.get(0).topActivity.getClassName());
    }

    /** True when the app's process is in the foreground. */
    public static boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /** True when the UI language is Chinese. */
    public static boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage().toLowerCase().startsWith("zh");
    }

    /** Shows message in a dialog with an OK button. */
    public static void showAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The longest prefix of text whose encoding in charsetName takes at most length bytes; a
     * character is never cut in half.
     */
    public static String substring(String text, int length, String charsetName)
            throws UnsupportedEncodingException {
        if (text.getBytes(charsetName).length <= length) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        int bytes = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            int size = ch.getBytes(charsetName).length;
            if (bytes + size > length) {
                break;
            }
            sb.append(ch);
            bytes += size;
            i += Character.charCount(cp);
        }
        return sb.toString();
    }
}
