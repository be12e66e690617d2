/*
 * Starts a system download for a file that subWebView2, the level-3 popup, asks for;
 * createSubPopup installs this listener there. Up to API 32 it needs storage permission and
 * otherwise only asks for it. The URL's spaces are escaped and a FileNameFetchTask looks up the
 * file name. A background thread waits for that name, falls back to a guess, and then posts the
 * DownloadManager request, the toast and subWebView2.afterExternalLaunch to the UI thread.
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

/**
 * Holds the chrome client whose activity supplies the context, the system services and
 * subWebView2.
 */
class ChildDownloadStartListener implements DownloadListener {
    final ChildWebChromeClient this$0;

    ChildDownloadStartListener(ChildWebChromeClient childWebViewHandler) {
        this.this$0 = childWebViewHandler;
    }

    @Override // android.webkit.DownloadListener
    public void onDownloadStart(String srvUrl, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // On API 32 and below, saving to the public Downloads folder needs WRITE_EXTERNAL_STORAGE.
        // Without it the download is dropped here and only the prompt (request code 1) appears,
        // and nothing here retries the download afterwards.
        if (Build.VERSION.SDK_INT <= 32 && this.this$0.mainActivity.getApplicationContext().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            this.this$0.mainActivity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
            return;
        }
        // Only spaces are escaped, so "a b.pdf" becomes "a%20b.pdf". This escaped URL is the one
        // used for the name lookup, the cookies and the request.
        String srvUrl2 = srvUrl.replace(" ", "%20");
        AsyncTask<String, Void, String> getFileNameTask = new MainActivity.FileNameFetchTask();
        getFileNameTask.execute(srvUrl2);
        // get() blocks until the task finishes, so the wait happens on a separate thread and the
        // UI thread is never held.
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
        // The name is null, stays "" if get() threw, or is empty (hash 0) when nothing was found.
        // In those cases it is guessed from the URL, the Content-Disposition header and the MIME
        // type.
        if (fileName == null || fileName.hashCode() == 0) {
            fileName = URLUtil.guessFileName(srvUrl2, contentDisposition, mimetype);
        }
        final String downloadName = fileName;
        // The whole request is built and enqueued on the UI thread, after the name is known.
        this.this$0.mainActivity.runOnUiThread(() -> {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(srvUrl2));
        request.setMimeType(mimetype);
        // DownloadManager makes its own HTTP request, so the WebView's cookies for this URL and
        // its user agent are copied over to keep the same session.
        request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(srvUrl2));
        request.addRequestHeader("User-Agent", userAgent);
        request.setDescription("Downloading File");
        request.setTitle(downloadName);
        request.allowScanningByMediaScanner();
        // 1 is VISIBILITY_VISIBLE_NOTIFY_COMPLETED, so the notification stays visible after the
        // download ends.
        request.setNotificationVisibility(1);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadName);
        DownloadManager downloadManager = (DownloadManager) this.this$0.mainActivity.getSystemService("download");
        // If the service is unavailable nothing is enqueued, but the toast and afterExternalLaunch
        // still run.
        if (downloadManager != null) {
            downloadManager.enqueue(request);
        }
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.this$0.mainActivity.getApplicationContext(), this.this$0.mainActivity.getString(R.string.downloading_file), 1).show();
        this.this$0.mainActivity.subWebView2.afterExternalLaunch();
        });
        }).start();
    }
}
