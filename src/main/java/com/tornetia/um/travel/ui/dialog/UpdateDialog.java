/*
 * Downloads the app's update package while showing a progress bar, then hands it to the system to
 * open. Each view creation starts a DownloadTask. Its onPreExecute takes a partial wake lock;
 * doInBackground then fetches the file over HTTP into a fixed file on external storage, reports
 * percentage progress to the bar, checks that the file's signatures match the installed app, and
 * launches a view intent for it. Either onPostExecute or onCancelled releases the lock, and the
 * cancel button and onDestroyView both cancel the task. A non-empty result string is a failure
 * message shown as a toast; null means success.
 */
package com.tornetia.um.travel.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tornetia.um.travel.R;
import com.tornetia.um.travel.core.Servers;
import com.tornetia.um.travel.util.LogUtils;
import com.tornetia.um.travel.util.StringUtils;
import com.tornetia.um.travel.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateDialog extends DialogBase {

    private final String TAG = LogUtils.makeLogTag(this);

    ProgressBar mProgressBar;
    /**
     * Replaced on every download() call; the cancel calls act on the latest task.
     */
    DownloadTask task;

    /**
     * Sets the title argument read by DialogBase; there are no other arguments.
     */
    public static UpdateDialog newInstance() {

        Bundle args = new Bundle();
        args.putString("title", "正在下载更新");
        UpdateDialog dialog = new UpdateDialog();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.widget_download, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        view.findViewById(R.id.action_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel(true) also interrupts the worker thread, which can break off a blocking
                // read.
                task.cancel(true);
                dismiss();
            }
        });

        // A new download starts every time the view is created; the previous view's download is
        // cancelled in onDestroyView.
        download();
    }

    @Override
    public void onDestroyView() {
        // Stops the download whenever the view goes away, including after the cancel button's
        // dismiss.
        task.cancel(true);
        super.onDestroyView();
    }

    public void download() {
        // The base address comes from Servers.get(Servers.DOWNLOAD), followed by a fixed path.
        HttpUrl url = HttpUrl.parse(Servers.get(Servers.DOWNLOAD) + "/service/apk/travel/download").newBuilder()
                .build();

        // The fragment's context supplies the package manager, the power service and the
        // FileProvider context for the task.
        task = new DownloadTask(getContext());
        task.execute(url.toString());
    }

    private class DownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * Returned on every failure path and shown as a toast by onPostExecute.
         */
        String failedMessage = "更新失败";
        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            FileOutputStream fileOutput = null;
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(sUrl[0])
                        .get()
                        .build();

                Call call = client.newCall(request);
                Response response = call.execute();
                // Any other status, e.g. 404 or 500, ends the task with the failure message before
                // a file is touched.
                if (response.code() != 200) {
                    // expect HTTP 200 OK, so we don't mistakenly save error report
                    // instead of the file
                    response.close();
                    return failedMessage;
                }

                // Same path every time, so a new download overwrites the previous file.
                String filename = "latest.apk";
                File folder = new File(Environment.getExternalStorageDirectory(), "com.tornetia.um.travel");
                if (!folder.exists()) {
                    // The mkdirs result is not checked; if the folder can't be made, opening the
                    // file throws and the catch returns the failure message.
                    folder.mkdirs();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                input = response.body().byteStream();
                long fileLength = response.body().contentLength();

                // download the file
                File downloadTo = new File(folder, filename);
                fileOutput = new FileOutputStream(downloadTo);
                // 32 KB buffer; each read fills at most that many bytes.
                byte data[] = new byte[32768];
                long total = 0;
                int count;
                // A cancelled download stops writing, so it can't mix into a newer one's file.
                while (!isCancelled() && (count = input.read(data)) != -1) {
                    total += count;

                    // Percentage of bytes read, e.g. 16384 of 65536 gives 25; only if the length
                    // is known.
                    if (fileLength > 0)
                        publishProgress((int) (total * 100 / fileLength));
                    fileOutput.write(data, 0, count);
                }
                // Flushed before the package manager reads the file for the signature check.
                fileOutput.flush();

                // Only an uncancelled file is checked; a signature mismatch or an unreadable
                // archive returns the failure message, and nothing is launched.
                if (!isCancelled() && !hasSameSignatures(downloadTo)) {
                    return failedMessage;
                }

                if (!isCancelled()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (Utils.hasN()) {
                        Uri apkUri = FileProvider.getUriForFile(context, "com.tornetia.um.travel.provider", downloadTo);
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else {
                        intent.setDataAndType(Uri.fromFile(downloadTo), "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    // Request code 1000 identifies this launch in the result callback.
                    startActivityForResult(intent, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return failedMessage;
            } finally {
                try {
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                try {
                    if (fileOutput != null)
                        fileOutput.close();
                } catch (IOException ignored) {
                }
            }

            // null is the success result, so onPostExecute dismisses without a toast.
            return null;
        }

        /**
         * True only if the archive carries signatures and the installed package's signature array
         * equals them element by element, in the same order. Missing archive info, empty
         * signatures or an unfound package all give false.
         */
        private boolean hasSameSignatures(File apk) {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            try {
                PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            // Held until onPostExecute or onCancelled releases it.
            mWakeLock.acquire();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // Runs on the main thread with the percentage sent from doInBackground.
            mProgressBar.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            mWakeLock.release();
            // The screen may be in the background by now, where a plain dismiss throws.
            dismissAllowingStateLoss();
            // Empty or null means success; any text is the failure message.
            if (!StringUtils.isEmpty(result)) {
                Toast.makeText(getContext(), result, Toast.LENGTH_SHORT).show();
            }
        }

        // onPostExecute is skipped after cancel, so the lock is released here
        @Override
        protected void onCancelled(String result) {
            mWakeLock.release();
        }
    }

}
