/*
 * Image, text, raw-resource and log file helpers that write under external storage.
 * saveFile(Context, Bitmap, String) flattens a bitmap onto white, writes it as a JPEG and
 * announces it to the media scanner, and readFile returns a whole text file as one string. save
 * copies a fixed list of raw audio resources into the app's Music files directory through
 * saveFile(int, String, String), which swallows its own failures. savaInportantLog appends entries
 * to one log file per day under Documents/logs, and deleteOldLogFile prunes that same folder, so
 * both must keep building the same path.
 */
package com.dorvatia.salespeed0.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.dorvatia.salespeed0.MyApplication;
import com.dorvatia.salespeed0.R;
import com.lidroid.xutils.util.LogUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /**
     * Writes bm as a JPEG named fileName and passes any IOException from creating or writing the
     * file up to the caller. JPEG stores no alpha, so the copy is first filled with white and bm
     * is drawn over it; transparent areas of bm come out white and the saved image is always
     * opaque.
     */
    public static void saveFile(Context context, Bitmap bm, String fileName) throws IOException {
//	    	创建一个副本
        Bitmap outB = bm.copy(Bitmap.Config.ARGB_8888, true);
//	    	创建一个Canvas对象，并使用这个图片作为背景
        Canvas canvas = new Canvas(outB);
//	    		设置白色背景
        canvas.drawColor(Color.WHITE);
//	    	在背景图片上绘制bitmap创建的图片
        canvas.drawBitmap(bm, 0, 0, null);

//	    	构建图片文件
        File myCaptureFile = new File(Environment.getExternalStorageDirectory() + File.separator + "EFTPayment", fileName);
        // From Android 6.0 (API 23) the file goes to an EFTPayment folder inside the app's own
        // external Pictures directory; older versions put that folder at the root of shared
        // external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            myCaptureFile = new File(MyApplication.app.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "EFTPayment", fileName);
        }
        // Missing folders are created and an empty file is made first; FileOutputStream below
        // truncates an existing file anyway, so a repeated fileName overwrites the earlier image.
        if (!myCaptureFile.getParentFile().exists()) {
            myCaptureFile.getParentFile().mkdirs();
        }
        if (!myCaptureFile.exists()) {
            myCaptureFile.createNewFile();
        }
        Log.e("file_path", myCaptureFile.getAbsolutePath());
//	    	创建文件输出流
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        // The finally block closes the stream even when compress or flush throws; the exception
        // still reaches the caller and the broadcast below is then skipped. Quality 80 sits on
        // JPEG's 0 to 100 scale.
        try {
//	    	将bitmap压缩成指定格式、质量的文件，并写入到文件输出流中
            outB.compress(Bitmap.CompressFormat.JPEG, 80, bos);
//	    	刷新输出流
            bos.flush();
        } finally {
//	    	关闭输出流
            bos.close();
        }
//	         发送文件被加入了媒体库中的广播
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

        Uri uri = Uri.fromFile(myCaptureFile);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    /**
     * Reads the whole file at path into one string, decoding with FileReader's platform default
     * charset in 1024-char chunks. Returns an empty string for an empty file and null if opening
     * or reading fails, such as for a missing path, so callers must check for null.
     */
    public static String readFile(String path) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(path));
            StringBuffer result = new StringBuffer();
            char[] buf = new char[1024];
            int len;
            // read reports how many chars it filled, which may be fewer than 1024, so only
            // buf[0..len) is appended; -1 marks end of file.
            while ((len = reader.read(buf)) != -1) {
                result.append(buf, 0, len);
            }
            reader.close();
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies each listed raw audio resource into the app's external Music files directory, naming
     * each file after its resource with an .mp3 suffix. Every copy handles its own failure, so one
     * bad resource does not stop the rest, and existing files are overwritten on each run.
     */
    public static void save() {
        // getExternalFilesDir returns null when shared storage is unavailable; dir.getPath() then
        // throws NullPointerException before any file is copied.
        File dir = MyApplication.app.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        Log.d("dir", "" + dir.getPath());
        // First group of 26 clips: digit clips num_0 to num_9, num_10 to num_10000, the variants
        // num_2_liang and num_5_half, and ten further clips.
        saveFile(R.raw.xiao_mei_logout, dir.getPath(), "xiao_mei_logout.mp3");
        saveFile(R.raw.xiao_mei_fen, dir.getPath(), "xiao_mei_fen.mp3");
        saveFile(R.raw.xiao_mei_fenqian, dir.getPath(), "xiao_mei_fenqian.mp3");
        saveFile(R.raw.xiao_mei_ge, dir.getPath(), "xiao_mei_ge.mp3");
        saveFile(R.raw.xiao_mei_hao, dir.getPath(), "xiao_mei_hao.mp3");
        saveFile(R.raw.xiao_mei_haozi, dir.getPath(), "xiao_mei_haozi.mp3");
        saveFile(R.raw.xiao_mei_num_0, dir.getPath(), "xiao_mei_num_0.mp3");
        saveFile(R.raw.xiao_mei_num_1, dir.getPath(), "xiao_mei_num_1.mp3");
        saveFile(R.raw.xiao_mei_num_10, dir.getPath(), "xiao_mei_num_10.mp3");
        saveFile(R.raw.xiao_mei_num_100, dir.getPath(), "xiao_mei_num_100.mp3");
        saveFile(R.raw.xiao_mei_num_1000, dir.getPath(), "xiao_mei_num_1000.mp3");
        saveFile(R.raw.xiao_mei_num_10000, dir.getPath(), "xiao_mei_num_10000.mp3");
        saveFile(R.raw.xiao_mei_num_2, dir.getPath(), "xiao_mei_num_2.mp3");
        saveFile(R.raw.xiao_mei_num_2_liang, dir.getPath(), "xiao_mei_num_2_liang.mp3");
        saveFile(R.raw.xiao_mei_num_3, dir.getPath(), "xiao_mei_num_3.mp3");
        saveFile(R.raw.xiao_mei_num_4, dir.getPath(), "xiao_mei_num_4.mp3");
        saveFile(R.raw.xiao_mei_num_5, dir.getPath(), "xiao_mei_num_5.mp3");
        saveFile(R.raw.xiao_mei_num_5_half, dir.getPath(), "xiao_mei_num_5_half.mp3");
        saveFile(R.raw.xiao_mei_num_6, dir.getPath(), "xiao_mei_num_6.mp3");
        saveFile(R.raw.xiao_mei_num_7, dir.getPath(), "xiao_mei_num_7.mp3");
        saveFile(R.raw.xiao_mei_num_8, dir.getPath(), "xiao_mei_num_8.mp3");
        saveFile(R.raw.xiao_mei_num_9, dir.getPath(), "xiao_mei_num_9.mp3");
        saveFile(R.raw.xiao_mei_pre, dir.getPath(), "xiao_mei_pre.mp3");
        saveFile(R.raw.xiao_mei_qian, dir.getPath(), "xiao_mei_qian.mp3");
        saveFile(R.raw.xiao_mei_wen, dir.getPath(), "xiao_mei_wen.mp3");
        saveFile(R.raw.xiao_mei_zi, dir.getPath(), "xiao_mei_zi.mp3");

        // Second group repeats the first group's 26 clip names under its own prefix, so both
        // groups hold the same set of pieces.
        saveFile(R.raw.dalong_logout, dir.getPath(), "dalong_logout.mp3");
        saveFile(R.raw.dalong_fen, dir.getPath(), "dalong_fen.mp3");
        saveFile(R.raw.dalong_fenqian, dir.getPath(), "dalong_fenqian.mp3");
        saveFile(R.raw.dalong_ge, dir.getPath(), "dalong_ge.mp3");
        saveFile(R.raw.dalong_hao, dir.getPath(), "dalong_hao.mp3");
        saveFile(R.raw.dalong_haozi, dir.getPath(), "dalong_haozi.mp3");
        saveFile(R.raw.dalong_num_0, dir.getPath(), "dalong_num_0.mp3");
        saveFile(R.raw.dalong_num_1, dir.getPath(), "dalong_num_1.mp3");
        saveFile(R.raw.dalong_num_10, dir.getPath(), "dalong_num_10.mp3");
        saveFile(R.raw.dalong_num_100, dir.getPath(), "dalong_num_100.mp3");
        saveFile(R.raw.dalong_num_1000, dir.getPath(), "dalong_num_1000.mp3");
        saveFile(R.raw.dalong_num_10000, dir.getPath(), "dalong_num_10000.mp3");
        saveFile(R.raw.dalong_num_2, dir.getPath(), "dalong_num_2.mp3");
        saveFile(R.raw.dalong_num_2_liang, dir.getPath(), "dalong_num_2_liang.mp3");
        saveFile(R.raw.dalong_num_3, dir.getPath(), "dalong_num_3.mp3");
        saveFile(R.raw.dalong_num_4, dir.getPath(), "dalong_num_4.mp3");
        saveFile(R.raw.dalong_num_5, dir.getPath(), "dalong_num_5.mp3");
        saveFile(R.raw.dalong_num_5_half, dir.getPath(), "dalong_num_5_half.mp3");
        saveFile(R.raw.dalong_num_6, dir.getPath(), "dalong_num_6.mp3");
        saveFile(R.raw.dalong_num_7, dir.getPath(), "dalong_num_7.mp3");
        saveFile(R.raw.dalong_num_8, dir.getPath(), "dalong_num_8.mp3");
        saveFile(R.raw.dalong_num_9, dir.getPath(), "dalong_num_9.mp3");
        saveFile(R.raw.dalong_pre, dir.getPath(), "dalong_pre.mp3");
        saveFile(R.raw.dalong_qian, dir.getPath(), "dalong_qian.mp3");
        saveFile(R.raw.dalong_wen, dir.getPath(), "dalong_wen.mp3");
        saveFile(R.raw.dalong_zi, dir.getPath(), "dalong_zi.mp3");

        // Third group of 43 clips uses a different scheme: separate clips for 1 to 20, the tens 30
        // to 90, the hundreds 100 to 900, plus thousand, hundred, hong_kong_dollar, cent, and,
        // logout and pre.
        saveFile(R.raw.mary_logout, dir.getPath(), "mary_logout.mp3");
        saveFile(R.raw.mary_pre, dir.getPath(), "mary_pre.mp3");
        saveFile(R.raw.mary_thousand, dir.getPath(), "mary_thousand.mp3");
        saveFile(R.raw.mary_hundred, dir.getPath(), "mary_hundred.mp3");
        saveFile(R.raw.mary_hong_kong_dollar, dir.getPath(), "mary_hong_kong_dollar.mp3");
        saveFile(R.raw.mary_cent, dir.getPath(), "mary_cent.mp3");
        saveFile(R.raw.mary_and, dir.getPath(), "mary_and.mp3");
        saveFile(R.raw.mary_1, dir.getPath(), "mary_1.mp3");
        saveFile(R.raw.mary_2, dir.getPath(), "mary_2.mp3");
        saveFile(R.raw.mary_3, dir.getPath(), "mary_3.mp3");
        saveFile(R.raw.mary_4, dir.getPath(), "mary_4.mp3");
        saveFile(R.raw.mary_5, dir.getPath(), "mary_5.mp3");
        saveFile(R.raw.mary_6, dir.getPath(), "mary_6.mp3");
        saveFile(R.raw.mary_7, dir.getPath(), "mary_7.mp3");
        saveFile(R.raw.mary_8, dir.getPath(), "mary_8.mp3");
        saveFile(R.raw.mary_9, dir.getPath(), "mary_9.mp3");
        saveFile(R.raw.mary_10, dir.getPath(), "mary_10.mp3");
        saveFile(R.raw.mary_11, dir.getPath(), "mary_11.mp3");
        saveFile(R.raw.mary_12, dir.getPath(), "mary_12.mp3");
        saveFile(R.raw.mary_13, dir.getPath(), "mary_13.mp3");
        saveFile(R.raw.mary_14, dir.getPath(), "mary_14.mp3");
        saveFile(R.raw.mary_15, dir.getPath(), "mary_15.mp3");
        saveFile(R.raw.mary_16, dir.getPath(), "mary_16.mp3");
        saveFile(R.raw.mary_17, dir.getPath(), "mary_17.mp3");
        saveFile(R.raw.mary_18, dir.getPath(), "mary_18.mp3");
        saveFile(R.raw.mary_19, dir.getPath(), "mary_19.mp3");
        saveFile(R.raw.mary_20, dir.getPath(), "mary_20.mp3");
        saveFile(R.raw.mary_30, dir.getPath(), "mary_30.mp3");
        saveFile(R.raw.mary_40, dir.getPath(), "mary_40.mp3");
        saveFile(R.raw.mary_50, dir.getPath(), "mary_50.mp3");
        saveFile(R.raw.mary_60, dir.getPath(), "mary_60.mp3");
        saveFile(R.raw.mary_70, dir.getPath(), "mary_70.mp3");
        saveFile(R.raw.mary_80, dir.getPath(), "mary_80.mp3");
        saveFile(R.raw.mary_90, dir.getPath(), "mary_90.mp3");
        saveFile(R.raw.mary_100, dir.getPath(), "mary_100.mp3");
        saveFile(R.raw.mary_200, dir.getPath(), "mary_200.mp3");
        saveFile(R.raw.mary_300, dir.getPath(), "mary_300.mp3");
        saveFile(R.raw.mary_400, dir.getPath(), "mary_400.mp3");
        saveFile(R.raw.mary_500, dir.getPath(), "mary_500.mp3");
        saveFile(R.raw.mary_600, dir.getPath(), "mary_600.mp3");
        saveFile(R.raw.mary_700, dir.getPath(), "mary_700.mp3");
        saveFile(R.raw.mary_800, dir.getPath(), "mary_800.mp3");
        saveFile(R.raw.mary_900, dir.getPath(), "mary_900.mp3");

        // Fourth group mirrors the third group's 43 names under its own prefix.
        saveFile(R.raw.henry_logout, dir.getPath(), "henry_logout.mp3");
        saveFile(R.raw.henry_pre, dir.getPath(), "henry_pre.mp3");
        saveFile(R.raw.henry_thousand, dir.getPath(), "henry_thousand.mp3");
        saveFile(R.raw.henry_hundred, dir.getPath(), "henry_hundred.mp3");
        saveFile(R.raw.henry_hong_kong_dollar, dir.getPath(), "henry_hong_kong_dollar.mp3");
        saveFile(R.raw.henry_cent, dir.getPath(), "henry_cent.mp3");
        saveFile(R.raw.henry_and, dir.getPath(), "henry_and.mp3");
        saveFile(R.raw.henry_1, dir.getPath(), "henry_1.mp3");
        saveFile(R.raw.henry_2, dir.getPath(), "henry_2.mp3");
        saveFile(R.raw.henry_3, dir.getPath(), "henry_3.mp3");
        saveFile(R.raw.henry_4, dir.getPath(), "henry_4.mp3");
        saveFile(R.raw.henry_5, dir.getPath(), "henry_5.mp3");
        saveFile(R.raw.henry_6, dir.getPath(), "henry_6.mp3");
        saveFile(R.raw.henry_7, dir.getPath(), "henry_7.mp3");
        saveFile(R.raw.henry_8, dir.getPath(), "henry_8.mp3");
        saveFile(R.raw.henry_9, dir.getPath(), "henry_9.mp3");
        saveFile(R.raw.henry_10, dir.getPath(), "henry_10.mp3");
        saveFile(R.raw.henry_11, dir.getPath(), "henry_11.mp3");
        saveFile(R.raw.henry_12, dir.getPath(), "henry_12.mp3");
        saveFile(R.raw.henry_13, dir.getPath(), "henry_13.mp3");
        saveFile(R.raw.henry_14, dir.getPath(), "henry_14.mp3");
        saveFile(R.raw.henry_15, dir.getPath(), "henry_15.mp3");
        saveFile(R.raw.henry_16, dir.getPath(), "henry_16.mp3");
        saveFile(R.raw.henry_17, dir.getPath(), "henry_17.mp3");
        saveFile(R.raw.henry_18, dir.getPath(), "henry_18.mp3");
        saveFile(R.raw.henry_19, dir.getPath(), "henry_19.mp3");
        saveFile(R.raw.henry_20, dir.getPath(), "henry_20.mp3");
        saveFile(R.raw.henry_30, dir.getPath(), "henry_30.mp3");
        saveFile(R.raw.henry_40, dir.getPath(), "henry_40.mp3");
        saveFile(R.raw.henry_50, dir.getPath(), "henry_50.mp3");
        saveFile(R.raw.henry_60, dir.getPath(), "henry_60.mp3");
        saveFile(R.raw.henry_70, dir.getPath(), "henry_70.mp3");
        saveFile(R.raw.henry_80, dir.getPath(), "henry_80.mp3");
        saveFile(R.raw.henry_90, dir.getPath(), "henry_90.mp3");
        saveFile(R.raw.henry_100, dir.getPath(), "henry_100.mp3");
        saveFile(R.raw.henry_200, dir.getPath(), "henry_200.mp3");
        saveFile(R.raw.henry_300, dir.getPath(), "henry_300.mp3");
        saveFile(R.raw.henry_400, dir.getPath(), "henry_400.mp3");
        saveFile(R.raw.henry_500, dir.getPath(), "henry_500.mp3");
        saveFile(R.raw.henry_600, dir.getPath(), "henry_600.mp3");
        saveFile(R.raw.henry_700, dir.getPath(), "henry_700.mp3");
        saveFile(R.raw.henry_800, dir.getPath(), "henry_800.mp3");
        saveFile(R.raw.henry_900, dir.getPath(), "henry_900.mp3");
    }

    /**
     * Streams raw resource id into newPath/name in 1024-byte chunks, creating newPath first if
     * needed and truncating any existing file. Any exception, including
     * Resources.NotFoundException for an unknown id, is printed and swallowed, so the caller gets
     * no signal of failure, and a copy that fails midway leaves a partial file behind.
     */
    public static void saveFile(int id, String newPath, String name) {
        try {
            System.out.println("==============从raw复制文件到内存==============copyRaws===========================.");
            File dir = new File(newPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, name);
            // 返回一个inputStream对象用于读取资源
            InputStream is = MyApplication.app.getResources().openRawResource(id);
            if (is == null)
                return;
            // fos starts as null so the finally block can tell whether the output stream was ever
            // opened; if new FileOutputStream fails, only the input stream is closed.
            FileOutputStream fos = null;
            try {
                // 创建一个文件输出流
                fos = new FileOutputStream(file);
                // 创建一个缓冲区
                byte[] buffer = new byte[1024];
                // 循环将输入流的内容读取到缓冲区当中
                int byteCount = 0;
                // read returns -1 at the end of the resource; only the byteCount bytes actually
                // read are written, so the last, shorter chunk adds no padding.
                while ((byteCount = is.read(buffer)) != -1) {
                    // 将缓冲区中的数据写入到输出流当中
                    fos.write(buffer, 0, byteCount);
                }
                // 刷新一下
                fos.flush();
            } finally {
                // 关闭流
                is.close();
                if (fos != null)
                    fos.close();
            }
            System.out.println("==============从raw复制文件到内存==============copyRaws success===========================.");
        } catch (Exception e) {
            System.out.println("==============从raw复制文件到内存==============copyRaws error===========================.");
            e.printStackTrace();

        }
    }

    /**
     * Appends one entry to today's log file in the app-specific Documents/logs folder. The file
     * name comes from TimeUtil.getNowDateLabel() plus ".log", so all entries from one day share a
     * file. Exceptions are printed, never thrown, so logging cannot break the caller.
     */
    public static void savaInportantLog(String type, String tag, String msg) {
        BufferedWriter bw = null;
        FileWriter fw = null;
        try {
            // File drops the trailing slash in "logs/", so the entry lands in Documents/logs/
            // under the date label plus .log, the same folder deleteOldLogFile scans.
            File logFile = new File(MyApplication.app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "logs/", TimeUtil.getNowDateLabel() + ".log");

            if (!logFile.getParentFile().exists()) {
                logFile.getParentFile().mkdirs();
            }
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            // Append mode true keeps the day's earlier entries; without it each call would replace
            // the file.
            fw = new FileWriter(logFile, true);
            bw = new BufferedWriter(fw);
            // Each entry has four parts: the current time between three-dash markers, a Type line,
            // a TAG line, then msg followed by a blank line that separates it from the next entry.
            bw.append("---" + TimeUtil.getNowTime("yyyy-MM-dd HH:mm:ss") + "---\n");
            bw.append("Type:" + type + "\n");
            bw.append("TAG:" + tag + "\n");

            bw.append(msg + "\n\n");
            bw.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing bw flushes its buffer and closes fw as well; the separate fw close covers
            // the case where the BufferedWriter was never created, and closing an already closed
            // writer has no effect.
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes files under Documents/logs, where savaInportantLog writes them, for which
     * TimeUtil.isInnMonth(name, 3) returns false.
     * Any exception stops the pass, leaving the remaining files in place.
     */
    public static void deleteOldLogFile() {
        LogUtils.i("deleteOldLogFile");
        try {
            File logDir = new File(MyApplication.app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "logs/");
            if (logDir.exists() && logDir.isDirectory()) {
                // list() gives bare names rather than paths and returns null on an I/O error,
                // which makes the loop throw NullPointerException.
                String[] fileNames = logDir.list();            //文件列表
                for (String fileName : fileNames) {
                    // All dashes and the .log suffix are stripped before the check, so a file from
                    // savaInportantLog reaches isInnMonth as its date label without separators;
                    // any other name in the folder is tested the same way and deleted when the
                    // check returns false.
                    boolean isInner = TimeUtil.isInnMonth(fileName.replace("-", "").replace(".log", ""), 3);
                    if (isInner) continue;
                    File file = new File(logDir, fileName);
                    LogUtils.e("删除文件" + file.getPath());
                    // A file that delete cannot remove stays in place and is tried again on the
                    // next call.
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
