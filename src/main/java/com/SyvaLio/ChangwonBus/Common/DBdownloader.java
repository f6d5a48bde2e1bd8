/*
 * A worker thread that replaces the local SQLite database with a fresh copy from the app server
 * while a non-cancelable spinner blocks the screen. The constructor shows the dialog, so it must
 * run on the UI thread before start. run streams the file into a ".download" file next to the
 * database, then renames it over the old one. Whether it succeeds or fails, run posts a message to
 * a main-thread handler. The handler dismisses the dialog, and only on success stores the new
 * version under "DBVersion" in the "preferences" file.
 */
package com.SyvaLio.ChangwonBus.Common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class DBdownloader extends Thread {

    private final Activity activity;
    /**
     * The version number saved only after a successful download.
     */
    private final int DBVersion;
    /**
     * Set on the worker thread only after the rename succeeds, and read by the handler after the
     * message arrives.
     */
    private boolean downloadSuccess = false;
    private final ProgressDialog progressDialog;

    //--------------------------------------------------------------------------------------------
    // public method
    //--------------------------------------------------------------------------------------------

    public DBdownloader(Activity activity, int DBVersion) {
        this.activity = activity;
        this.DBVersion = DBVersion;

        // 사용자가 중간에 그만둘 수 없도록 한다.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("DB 업데이트 중...\n잠시만 기다려주세요.");
        progressDialog.show();
    }

    public void run() {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            URL url = new URL(Common.SERVER_URL + "/ChangwonBus.sqlite");
            url.openConnection().connect();
            inputStream = new BufferedInputStream(url.openStream());

            File dbFile = activity.getApplicationContext().getDatabasePath(DBManager.DB_NAME);
            File dbDir  = dbFile.getParentFile();
            if (dbDir != null && !dbDir.exists()) dbDir.mkdirs();
            // 받는 동안에는 옆 파일에 쓰고, 다 받은 뒤에만 기존 DB와 바꾼다.
            File downloadFile = new File(dbFile.getPath() + ".download");

            outputStream = new FileOutputStream(downloadFile);
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            byte[] data = new byte[1024];
            int count;

            while ((count = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, count);
            }

            // Closed before the rename so every byte has been written out; the second close in
            // finally is then harmless.
            outputStream.close();
            // A failed rename is treated like a failed download, so downloadSuccess stays false.
            if (!downloadFile.renameTo(dbFile)) throw new IOException("DB rename failed");
            downloadSuccess = true;

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {
                if (outputStream != null) outputStream.close();
            } catch (Exception e) {
            }

            try {
                if (inputStream != null) inputStream.close();
            } catch (Exception e) {
            }

            // Sent from finally, so the dialog is dismissed and a toast shown after success and
            // failure alike.
            downloadComplete.sendEmptyMessage(0);
        }
    }

    // 다운로드 완료 메시지 핸들러
    private final Handler downloadComplete = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            progressDialog.dismiss();

            if (downloadSuccess) {
                SharedPreferences.Editor editor =
                        activity.getApplicationContext().getSharedPreferences("preferences", Activity.MODE_PRIVATE).edit();
                editor.putInt("DBVersion", DBVersion);
                // apply saves the version without blocking the UI thread.
                editor.apply();
                Toast.makeText(activity.getApplicationContext(), "DB가 적용되었습니다.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity.getApplicationContext(), "DB 다운로드 실패", Toast.LENGTH_LONG).show();
            }
        }
    };

}
