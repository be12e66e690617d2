/*
 * Starts a system download for a file that listAdapter, the level-2 popup, asks for;
 * createListPopup installs this listener there. It takes the same permission, escaping and
 * file-name steps as the level-3 listener. Here the DownloadManager request is built and enqueued
 * on the background thread itself. Only the toast and listAdapter.afterExternalLaunch are posted
 * to the UI thread.
 */
package kr.co.velrolin.mobile.momq;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

class DownloadStartListener implements DownloadListener {
    final ChildWebChromeClient this$0;

    DownloadStartListener(ChildWebChromeClient mainWebViewHandler) {
        this.this$0 = mainWebViewHandler;
    }

    @Override // android.webkit.DownloadListener
    public void onDownloadStart(String srvUrl, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // On API 32 and below, without storage permission the download is dropped and only the
        // request (code 1) is made.
        if (Build.VERSION.SDK_INT <= 32 && this.this$0.mainActivity.getApplicationContext().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            this.this$0.mainActivity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
            return;
        }
        // Spaces become "%20", and the escaped URL feeds the name lookup, the cookies and the
        // request.
        String srvUrl2 = srvUrl.replace(" ", "%20");
        AsyncTask<String, Void, String> getFileNameTask = new MainActivity.FileNameFetchTask();
        getFileNameTask.execute(srvUrl2);
        // The blocking get() runs off the UI thread.
        new Thread(() -> {
        String fileName = "";
        try {
            fileName = getFileNameTask.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e2) {
            e2.printStackTrace();
        } catch (CancellationException e3) {
            e3.printStackTrace();
        }
        // A null result, a failed task (name left as "") or an empty name falls back to
        // URLUtil.guessFileName.
        if (fileName == null || fileName.hashCode() == 0) {
            fileName = URLUtil.guessFileName(srvUrl2, contentDisposition, mimetype);
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(srvUrl2));
        request.setMimeType(mimetype);
        // The WebView's cookies and user agent are passed on, so the download runs in the same
        // session.
        request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(srvUrl2));
        request.addRequestHeader("User-Agent", userAgent);
        request.setDescription("Downloading File");
        request.setTitle(fileName);
        request.allowScanningByMediaScanner();
        // 1 is VISIBILITY_VISIBLE_NOTIFY_COMPLETED.
        request.setNotificationVisibility(1);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager downloadManager = (DownloadManager) this.this$0.mainActivity.getSystemService("download");
        // If the service is missing nothing is enqueued, yet the toast still appears.
        if (downloadManager != null) {
            downloadManager.enqueue(request);
        }
        // Toasts and view calls need the UI thread, so only these two steps are posted there.
        this.this$0.mainActivity.runOnUiThread(() -> {
        Toast.makeText(this.this$0.mainActivity.getApplicationContext(), this.this$0.mainActivity.getString(R.string.downloading_file), 1).show();
        this.this$0.mainActivity.listAdapter.afterExternalLaunch();
        });
        }).start();
    }
}
