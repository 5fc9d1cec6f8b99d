/*
 * Copies a video file into the device's public gallery. saveVideoToMedia chooses a route by SDK
 * level. Below Android 10 it copies the file with copyFile into DCIM/Camera under the root from
 * getSDPath, then broadcasts a media-scan request for the copy. From Android 10 on it inserts a
 * pending MediaStore video row under DCIM/<albumName>, streams the bytes into it through the
 * content resolver, then clears the pending flag. A failed copy or insert makes it return false.
 */
package com.quaritor.media.ls_video_portrait.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import io.flutter.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MediaSaveUtils {

    /**
     * Returns the primary external storage root as a path string, and logs it, when the storage
     * state is MEDIA_MOUNTED.
     */
    public static String getSDPath() {

        File sdDir = null;

        boolean sdCardExist = Environment.getExternalStorageState()

                .equals(android.os.Environment.MEDIA_MOUNTED);

        // 判断sd卡是否存在
        if (sdCardExist) {

            sdDir = Environment.getExternalStorageDirectory();// 获取根目录



            Log.e("qq", "外部存储可用..."+sdDir.toString());

        }

        return sdDir.toString();

    }


    /**
     * Copies oldPath byte for byte to newPath, creating or overwriting newPath. The source must
     * exist, be a regular file and be readable; otherwise the failed check is logged and false is
     * returned. Any exception while opening, reading or writing is printed and also returns false.
     */
    public static boolean copyFile(String oldPath, String newPath) {
        try {
            File oldFile = new File(oldPath);
            if (!oldFile.exists()) {
                Log.e("--Method--", "copyFile:  oldFile not exist.");
                return false;
            } else if (!oldFile.isFile()) {
                Log.e("--Method--", "copyFile:  oldFile not file.");
                return false;
            } else if (!oldFile.canRead()) {
                Log.e("--Method--", "copyFile:  oldFile cannot read.");
                return false;
            }

            if (!oldFile.exists()) {
                try {
                    oldFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            FileInputStream fileInputStream = new FileInputStream(oldPath);    //读入原文件
            FileOutputStream fileOutputStream = new FileOutputStream(newPath);

            byte[] buffer = new byte[1024];
            int byteRead;

            // read returns -1 only at end of file, and only the byteRead bytes it filled are
            // written, so a short last chunk, say 300 of the 1024, is not padded.
            while (-1 != (byteRead = fileInputStream.read(buffer))) {
                fileOutputStream.write(buffer, 0, byteRead);
            }

            fileInputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /***
     *
     * @param context
     * @param path   媒体文件地址全路径
     * @param albumName   DCIM下的相册目录名
     */
    public static boolean saveVideoToMedia(Context context,String path,String albumName){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {  //android 10以下

            // On this route the folder is always DCIM/Camera and albumName is not used; the copy
            // is named <millis>.mp4 whatever the source's extension.
            String externalPath = getSDPath() + "/DCIM/Camera";   // 视频保存目录
            File parentFile = new File(externalPath);
            if (!parentFile.exists())
                parentFile.mkdirs();
            //复制文件到 这里
            externalPath = parentFile.getPath() + "/" + System.currentTimeMillis() +".mp4";
            if (!copyFile(path, externalPath)) return false;
            File fileSaveUri = new File(externalPath);
            // The broadcast asks the media scanner to index the new file so gallery apps can list
            // it; without it the copy exists on disk but may not be listed.
            Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileSaveUri));
            context.getApplicationContext().sendBroadcast(localIntent);  //通知相册更新
        } else {

            String mimeType = "video/*";
            // The extension comes from the source's last dot: for /a/b/clip.mov the suffix is
            // .mov.
            String videoSuffix = path.substring(path.lastIndexOf("."));
            // A random index from 0 to 9999 follows the millisecond time, as in <millis>42.mov, so
            // two saves in the same millisecond are unlikely to share a name.
            int index = (int) (Math.random()*10000);
            String fileName = ""+System.currentTimeMillis() + index+videoSuffix;
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);

            // Uses the external video collection when external storage is mounted, otherwise the
            // internal one.
            Uri external = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI :
                    MediaStore.Video.Media.INTERNAL_CONTENT_URI;
            // RELATIVE_PATH puts the entry under DCIM/albumName; IS_PENDING 1 keeps the row hidden
            // from other apps until the bytes are written.
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM+"/"+albumName);
            values.put(MediaStore.Video.Media.IS_PENDING, 1);
            Uri uri = context.getContentResolver().insert(external, values);
            // insert gives null when the resolver refuses the row; nothing has been written yet,
            // so there is nothing to delete.
            if (uri == null) {
                return false;
            }
            OutputStream output = null;
            try {
                output = context.getContentResolver().openOutputStream(uri);
                File origFile = new File(path);
                FileInputStream input = new FileInputStream(origFile);
                byte[] buf = new byte[1024];
                int len;
                while ((len = input.read(buf)) != -1) {
                    output.write(buf, 0, len);
                }
                input.close();
                output.close();

                // Clearing values first makes this update touch only IS_PENDING, which publishes
                // the finished video without rewriting name, type or path.
                values.clear();
                values.put(MediaStore.Audio.Media.IS_PENDING, 0);
                context.getContentResolver().update(uri, values, null, null);
            } catch (Exception e) {
                // 失败，删除掉之前插入的路径
                context.getContentResolver().delete(uri, null, null);
                e.printStackTrace();
                return false;
            } finally {
                // Runs on every exit from the try, including when an exception left the stream
                // open.
                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
        return true;
    }
}
