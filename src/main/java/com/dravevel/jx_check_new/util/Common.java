/*
 * Static helpers for files on external storage, "yyyy-MM-dd HH:mm" timestamps, background
 * downloads, Base64 decoding, a four-digit counter and reading a field from a JSON fragment. File
 * paths are built by joining a directory and a name with "/". The two download methods each start
 * their own thread and return at once. Results come back only through side effects: the MP3
 * download appends the name to the "voiceSP" entry through SpFile, and the APK download calls
 * FileCallback.success. Most methods catch and print exceptions and return a fallback (empty
 * string, 0 or a File that may not exist). writeFile rethrows instead.
 */
package com.dravevel.jx_check_new.util;

import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Common {

    private static String path = Environment.getExternalStorageDirectory().getPath();

    /**
     * Creates the directory, then an empty file if none exists. The File is returned even when
     * creating it failed, so callers that need it on disk should check exists().
     */
    public static File makeFilePath(String filePath, String fileName) {
        File file = null;
        makeRootDirectory(filePath);
        try {
            file = new File(filePath + "/" + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                // mkdir creates only the last path segment, so if a parent directory is missing
                // nothing is created and no error is logged.
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }

    /**
     * @param fileDir     要写入的地址
     * @param content     内容
     * @param isAppending true--追加  false--重写
     */
    public static void writeFile(String fileDir, String content, boolean isAppending) throws IOException {
        try {
            File file = new File(fileDir);
            // Append mode writes at the current end of the file and adds CRLF after the content.
            // Overwrite mode truncates the file and adds no line ending.
            if (isAppending) {
                RandomAccessFile raf = new RandomAccessFile(file, "rw");
                raf.seek(file.length());
                raf.write(content.getBytes());
                raf.write("\r\n".getBytes());
                raf.close();
            } else {
                FileOutputStream os = new FileOutputStream(file);
                os.write(content.getBytes());
                os.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 读文件
     *
     * @param fileDir 读取的文件地址
     */
    public static String readFile(String fileDir) throws IOException {
        String str = "";
        try {
            File file = new File(fileDir);
            FileInputStream fileInputStream = new FileInputStream(file);
            // For a local file, available() reports the bytes left, so the buffer covers the whole
            // file and one read fills it. On any failure the method returns "" instead of
            // throwing.
            int length = fileInputStream.available();
            byte[] buffer = new byte[length];
            fileInputStream.read(buffer);
            str = new String(buffer, "utf-8");
            fileInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    //获取相差时间（分钟）
    public static long getMinute(String date1, String date2) {
        if (date1 == null || date1.equals("")) {
            return 0;
        }
        if (date2 == null || date2.equals("")) {
            return 0;
        }
        // 定义时间格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date d1 = null;
        Date d2 = null;

        try {
            d1 = sdf.parse(date1);
            d2 = sdf.parse(date2);
        } catch (Exception e) {
            return 0;
        }

        // 毫秒ms
        long diff = d1.getTime() - d2.getTime();

        // Integer division truncates toward zero: a 90-second gap gives 1 and a -90-second gap
        // gives -1.
        long timeM = diff / (60 * 1000);
        return timeM;

    }

    /**
     * str must be epoch milliseconds in decimal. Non-numeric input throws NumberFormatException to
     * the caller.
     */
    public static String getDate(String str) {
        Long timestampLong = Long.parseLong(str);
        String data = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(timestampLong));//单位毫秒
        return data;
    }

    /** 文件下载   */
    public static void fileDownload(String url, String fileName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URLConnection conn = new URL(url).openConnection();
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.connect();
                    int length = conn.getContentLength();
                    InputStream ins = conn.getInputStream();
                    Log.e("", "文件长度 = " + length);
                    String fileDir = Environment.getExternalStorageDirectory() + "/" + fileName + ".mp3";
                    File file = new File(fileDir);
                    if (!file.exists()) {
                        byte[] data = new byte[1024];
                        int len = 0;
                        FileOutputStream fos = new FileOutputStream(
                                fileDir);
                        try {
                            // Copies in 1 KB chunks until read returns -1 at end of stream.
                            while ((len = ins.read(data)) != -1) {
                                fos.write(data, 0, len);
                            }
                        } catch (IOException e) {
                            // 下载中断：删除不完整的文件，下次重新下载
                            fos.close();
                            ins.close();
                            file.delete();
                            throw e;
                        }
                        Log.e("文件不存在", "下载成功！");
                        fos.close();
                        ins.close();
                        // Appends with no separator, so downloading "a" and then "b" leaves "ab"
                        // in "voiceSP".
                        SpFile.putString("voiceSP", SpFile.getString("voiceSP") + fileName);
                    } else {
                        Log.e("文件-----", "文件已经存在！");
                        ins.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /** apk文件下载   */
    public static void fileApkDownload(String url, String fileName,FileCallback fileCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URLConnection conn = new URL(url).openConnection();
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.connect();
                    int length = conn.getContentLength();
                    InputStream ins = conn.getInputStream();
                    Log.e("", "文件长度 = " + length);
                    String fileDir = Environment.getExternalStorageDirectory() + "/" + fileName + ".apk";
                    File file = new File(fileDir);
                    if (!file.exists()) {
                        byte[] data = new byte[1024];
                        int len = 0;
                        FileOutputStream fos = new FileOutputStream(fileDir);
                        try {
                            while ((len = ins.read(data)) != -1) {
                                fos.write(data, 0, len);
                            }
                        } catch (IOException e) {
                            // 下载中断：删除不完整的文件，下次重新下载
                            fos.close();
                            ins.close();
                            file.delete();
                            throw e;
                        }
                        Log.e("文件存在", "下载成功！");
                        fos.close();
                        ins.close();
                        fileCallback.success(file);
                    } else {
                        Log.e("文件-----", "文件已经存在！");
                        ins.close();
                        fileCallback.success(file);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    public interface FileCallback{
        void success(File file);
    }

    /**
     * 判断是否有存储地址
     *
     * @param path
     */

    public boolean fileIsExists(String path) {
        boolean flag = true;
        try {
            File f = new File(path);
            if (!f.exists()) {
                flag = false;
            }
        } catch (Exception e) {
            flag = false;
        }

        return flag;
    }

    /**
     * Logs both the encoded input and the decoded text. Input that is not valid Base64 makes
     * Base64.decode throw IllegalArgumentException, which is not caught here.
     */
    public static String decord_base64(String data) {
        String decoded = null;
        Log.e("start_decord_data", data);
        byte[] bytes = Base64.decode(data.getBytes(), Base64.DEFAULT);
        try {
            decoded = new String(bytes, "utf-8");
            Log.e("string_decord", decoded);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e("string_decord", "decord_error");
            return "";
        }
        return decoded;
    }



    /**
     * Returns data + 1 padded with zeros to four digits, and wraps above 9998. For example, 41
     * gives "0042", 9998 gives "9999" and 9999 gives "0001".
     */
    public static String four_number_add(int data) {
        String datas;
        if (data > 9998) {
            datas = "0001";
        } else {
            datas = data + 1 + "";
            // 左侧补零到四位
            while (datas.length() < 4) {
                datas = "0" + datas;
            }
        }
        return datas;
    }

    /**
     * 获取海康人脸
     */
    public static String HK_Face_Data(String param, String hkface) {
        try {
            // Keeps text up to the first '}' and closes it again, so only a flat first object
            // survives. Nested objects are cut short and fail to parse, which returns "".
            hkface = hkface.split("\\}")[0] + "}";
            // With a non-empty param, returns that field's value. With an empty param, returns
            // "hk_face" if the text contains "Face", otherwise "".
            if (!param.equals(""))
                return new JSONObject(hkface).getString(param);
            else if (hkface.contains("Face")) return "hk_face";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return "";
    }

}
