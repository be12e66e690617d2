package kr.co.velrolin.mobile.momq.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanHelper {
	private Context context;
	private MediaScannerConnection connection;
	private MediaScannerConnection.MediaScannerConnectionClient clientListener;
	private String path;
	
	private MediaScanHelper(Context context) {
		this.context = context;
	}
	
	public static MediaScanHelper create(Context context) {
		MediaScanHelper helper = new MediaScanHelper(context);
		return helper; 
	}
	
	/**
	 * The connection object is made once and reused; it is disconnected when a scan completes and
	 * connected again by the next call. scanFile reads the path field when the connection comes up.
	 * A second call before that replaces the path to be scanned.
	 */
	public void scanPath(String path) {
		if (this.connection == null) {
			this.clientListener = new MediaScannerConnection.MediaScannerConnectionClient() {
				@Override
				public void onMediaScannerConnected() {
					connection.scanFile(MediaScanHelper.this.path, null);
				}
				@Override
				public void onScanCompleted(String path, Uri uri) {
					connection.disconnect();
				}
			};
			this.connection = new MediaScannerConnection(this.context, this.clientListener);
		}
		this.path = path;
		if (connection.isConnected()) {
			connection.scanFile(path, null);
		} else {
			connection.connect();
		}
	}
}
