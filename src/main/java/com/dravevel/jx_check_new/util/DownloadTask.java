/*
 * Checks for an app update. Constructing DownloadTask at once starts an AsyncTask that downloads
 * the given URL to log.txt in the external storage root. On the UI thread it then parses that file
 * as JSON and compares "version" with the installed version name. If they differ, an UpdateDialog
 * is built with the "AppUpdateInfo" text (or a default prompt) and the "url" field. A partial wake
 * lock is held from onPreExecute until onPostExecute or onCancelled. The static downloadTask keeps
 * only the task most recently started.
 */
package com.dravevel.jx_check_new.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;

import com.dravevel.jx_check_new.check.PackageUtils;
import com.dravevel.jx_check_new.check.UpdateDialog;
import com.yanzhenjie.andserver.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class DownloadTask {
    private String path = Environment.getExternalStorageDirectory().getPath();

    /**
     * Fixed target file: each check overwrites the one before, and onPostExecute reads it back
     * from the same path.
     */
    private String fileName = "log.txt";

    public static DownTask downloadTask;

    public DownloadTask(Activity activity, String url) {
        downloadTask =new DownTask(activity);
        downloadTask.execute(url);
    }

    public File makeFilePath(String filePath, String fileName) {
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

    /**
     * mkdir creates only the last path segment, and failures are only logged.
     */
    public static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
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
            // available() gives the local file's remaining size, so one read fills the buffer. Any
            // failure returns "".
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

    /**
     * Result convention: null means the download completed (or was cancelled), and any other
     * string describes an error. Only null leads onPostExecute to parse the file.
     */
    private class DownTask extends AsyncTask<String, Integer, String> {

        private Activity context;
        private PowerManager.WakeLock mWakeLock;

        public DownTask(Activity context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // Returning before the output stream is opened leaves any earlier log.txt
                    // untouched.
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // Opening the stream truncates any earlier log.txt.
                output = new FileOutputStream(path + "/" + fileName);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // The exception text becomes the result, so onPostExecute skips parsing.
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The partial wake lock keeps the CPU running while the screen may be off, for the
            // whole download.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,  getClass().getName());
            mWakeLock.acquire();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls onCancelled instead of onPostExecute after a cancel, so the lock
            // must be released here as well.
            mWakeLock.release();
        }

        @Override
        protected void onPostExecute(String result) {
            mWakeLock.release();
            if (result == null) {
                try {
                    String resultString = DownloadTask.readFile(path + "/" + fileName);
                    Log.e("result", resultString);
                    JSONObject obj = new JSONObject(resultString);
                    String versionName = PackageUtils.getVersionName(context);
                    String version = obj.getString("version");
                    // Plain string comparison: any mismatch, older or newer, shows the dialog. A
                    // missing "version" or "url" key throws JSONException, which is printed and
                    // shows nothing.
                    if (version.equals(versionName) == false) {
                        String msg = obj.optString("AppUpdateInfo");
                        // With no "AppUpdateInfo", the prompt includes the version when one is
                        // present. An empty version gets the generic question.
                        if (StringUtils.isEmpty(msg)) {
                            if (StringUtils.isEmpty(version)) {
                                msg = "检测到新版本，是否更新？";
                            } else {
                                msg = "检测到新版本 " + version + " ，是否更新？";
                            }
                        }
                        new UpdateDialog(context, msg, obj.getString("url"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
