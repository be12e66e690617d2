/*
 * Posts an image byte array as a multipart/form-data request to one of two upload endpoints and
 * hands the server's reply back to the activity that asked for it. Callers fill the params map
 * through putParam, including "host", then call uploadFromBlank or uploadFromMain; the host value
 * picks the URL and an UploadTask is started. The task shows a progress dialog and, on a
 * background thread, writes the text fields from params and then the file part, and reads the
 * whole reply as text. Back on the UI thread it updates the activity's upload state and sends the
 * reply to its handler as message 1. The params map is read, and in the isBaroTalk case changed,
 * by the task, so it is state shared between the uploader and every task it starts.
 */
package kr.co.velrolin.mobile.momq.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import kr.co.velrolin.mobile.momq.BlankActivity;
import kr.co.velrolin.mobile.momq.BlankActivity.UploadState;
import kr.co.velrolin.mobile.momq.MainActivity;
import kr.co.velrolin.mobile.momq.MainActivity.PageState;
import kr.co.velrolin.mobile.momq.R;
import kr.co.velrolin.mobile.momq.util.AppUtils.LogLevel;

public class FileUploader {
	
	/**
	 * Form values keyed by field name. "host" selects the endpoint, and the mere presence of
	 * "isBaroTalk" selects the fieldNames layout. That layout's upload removes both keys, so later
	 * upload calls on this instance start nothing until "host" is put again.
	 */
	private HashMap<String, String> params;
	private Context context;
	
	private final static String CRLF = "\r\n";
    private final static String BOUNDARY_PREFIX = "--";
    /**
     * The boundary text must match the one doInBackground puts in the Content-Type header from its
     * own local copy; if the two differ the server cannot split the body into parts.
     */
    private final static String BOUNDARY = "*****";
	
	//홈페이지쪽 파라미터 이름들
	private String [] headerKeys = {
			"host", "code", "img_maxwidth", "img_resize", "servername", "url", "org", "device_type",
			"mini_bgcolor", "Btype", "mini_size",
			"mini_space", "fileobj_name", "type"
	};
	
	//바로톡쪽 파라미터 이름들 
	private String [] fieldNames = {
			"fileobj_name", "mode", "auth_code", "user_no",	"no"
	};
	
	/**
	 * The upload path used casts the context to BlankActivity or MainActivity, so it has to be
	 * that activity; the parameter map starts empty.
	 */
	public FileUploader(Context context) {
		this.context = context;
		params = new HashMap<String, String>();
	}
	
	public void uploadFromBlank(byte [] data, String uploadName, BlankActivity.UploadHandler listener) {
		AsyncTask<String, Void, String> task = new UploadTask(data, listener);
		String uploadHost = params.get("host");
		if (uploadHost != null) {
			if (uploadHost.equals(AppConstants.boardUploadHost)) {
				task.execute(new String[] {"https://" + uploadHost + "/app.upload.html"});
			}
			else if (uploadHost.contains("baro/upload.html")) {
				((BlankActivity) context).setUploadState(UploadState.FILE_UPLOAD);
				task.execute(new String[] {"https://" + uploadHost });
			}
		}
	}
	
	/**
	 * Same choice of URL as uploadFromBlank, but the state change and the reply go to
	 * MainActivity.
	 */
	public void uploadFromMain(byte[] data, String uploadName, MainActivity.UploadHandler listener) {
		AsyncTask<String, Void, String> task = new UploadTask(data, listener);
		String uploadHost = params.get("host");
		if (uploadHost != null) {
			if (uploadHost.equals(AppConstants.boardUploadHost)) {
				task.execute(new String[] {"https://" + uploadHost + "/app.upload.html"});
			}
			else if (uploadHost.contains("baro/upload.html")) {
				((MainActivity) context).setUploadState(PageState.FILE_UPLOAD);
				task.execute(new String[] {"https://" + uploadHost });
			}
		}
	} 
	
	/**
	 * Each instance runs once; fromBlank records which constructor built it, and so which activity
	 * type and handler get the outcome.
	 */
	private class UploadTask extends AsyncTask<String, Void, String> {
		byte [] data;
		private String response = null;
		private MessageDialog progressDialog;
		private MainActivity.UploadHandler mainListener;
		private BlankActivity.UploadHandler blankListener;
		private boolean fromBlank;
		
		public UploadTask(byte [] data, MainActivity.UploadHandler listener) {
			fromBlank = false;
			this.data = data;
			this.mainListener = listener;
		}
		
		public UploadTask(byte [] data, BlankActivity.UploadHandler listener) {
			this.data = data;
			this.blankListener = listener;
			fromBlank = true;
		}
		
		@Override
		protected void onPreExecute() {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// The dialog stays up while the background work runs and is dismissed in
			// onPostExecute.
			progressDialog = MessageDialog.showDialog(context, "", "", true, false, null);
		}
		
		@Override
		protected String doInBackground(String... params) {
			String attachmentName = "file";
            // The file name is the current time in milliseconds plus ".jpg"; a clock reading of
            // 1234 gives "1234.jpg".
            String attachmentFileName = String.valueOf(System.currentTimeMillis()) +".jpg";
            String crlf = "\r\n";
            String twoHyphens = "--";
            String boundary =  "*****";
            
             
            HttpURLConnection con = null;
            DataOutputStream requestStream = null;
            InputStream responseStream = null;
            try
            {
            	AppUtils.logMessage(LogLevel.ERROR, "url :" + params[0]);
            	URL url = new URL(params[0]);
            	ByteArrayInputStream imageStream = new ByteArrayInputStream(data);
            	
            	con = (HttpURLConnection) url.openConnection();
                 
                // Use a post method.
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setUseCaches(false); // Don't use a Cached Copy
                con.setRequestMethod("POST");
                con.setRequestProperty("Connection", "Keep-Alive");
                // This boundary must match BOUNDARY, which frames the parts written below.
                con.setRequestProperty("Content-Type",   "multipart/form-data;" + "boundary=" + boundary);
                 
                requestStream = new DataOutputStream(con.getOutputStream());
                boolean isBarotalk = FileUploader.this.params.containsKey("isBaroTalk");
                // The body opens with a delimiter and each field part closes with one, so whatever
                // part comes next, including the file part, follows directly.
                requestStream.writeBytes(BOUNDARY_PREFIX + BOUNDARY + CRLF);
                int len = 0;
                if (isBarotalk) {
                	FileUploader.this.params.remove("isBaroTalk"); //remove unneeded
                	FileUploader.this.params.remove("host");	   //remove unneeded
                	// With the two control keys removed, the count of remaining entries decides
                	// how many names from fieldNames are sent, in array order. For example, the
                	// two control keys plus the five names give 7 entries, 5 after removal, so all
                	// five fields go out; with 3 left, the first three names are taken by
                	// position.
                	len = FileUploader.this.params.size();
                	String key;
                	for (int i = 0; i < len; i++) {
                		key = fieldNames[i];
                		requestStream.writeBytes(String.format("Content-Disposition: form-data; name=\"%s\"" + CRLF, key));
                		requestStream.writeBytes(CRLF);
                		requestStream.write(FileUploader.this.params.get(fieldNames[i]).getBytes("UTF-8"));
                		requestStream.writeBytes(CRLF);
                		requestStream.writeBytes(BOUNDARY_PREFIX + BOUNDARY + CRLF);
                	}
                }
                else {
                	// The other layout walks all fourteen headerKeys in order and skips any
                	// without a value, so only set fields are written; "host" is in the list and
                	// is sent as a field when set.
                	len = headerKeys.length; 
                	for (int i = 0; i < len; i++) {
                		if (headerKeys[i] == null) continue;
                		if (FileUploader.this.params.get(headerKeys[i]) == null) continue;
                		requestStream.writeBytes(String.format("Content-Disposition: form-data; name=\"%s\"" + CRLF, headerKeys[i]));
                		requestStream.writeBytes(CRLF);
                		// Values are written as UTF-8 bytes, while writeBytes keeps only the low
                		// byte of each char, so field names and boundary text must stay ASCII.
                		requestStream.write(FileUploader.this.params.get(headerKeys[i]).getBytes("UTF-8"));
                		requestStream.writeBytes(CRLF);
                		requestStream.writeBytes(BOUNDARY_PREFIX + BOUNDARY + CRLF);
                	}
                }
                
                requestStream.writeBytes("Content-Disposition: form-data; name=\"" + attachmentName + "\";filename=\"" + attachmentFileName + "\"" + crlf);
                requestStream.writeBytes(crlf);
                 
                int bytesRead, bytesAvailable, bufferSize;
                // The image is copied in chunks of at most 1024 bytes, sized by what the byte
                // array stream has left. For 2500 bytes the chunks are 1024, 1024 and 452; the
                // next read finds the stream at its end and returns -1, ending the loop. Empty
                // data skips the loop and sends an empty file part.
                bytesAvailable = Math.min(imageStream.available(), 1024);
                bufferSize = bytesAvailable;
                byte[] buffer = new byte[bufferSize];       
                         
                // read file and write it into form...
                bytesRead = imageStream.read(buffer, 0, bufferSize);   
                AppUtils.logMessage(LogLevel.ERROR, "image byte is " + bytesRead);
                while (bytesRead > 0)
                {
                    requestStream.write(buffer, 0, bufferSize);
                    bytesAvailable = Math.min(imageStream.available(), 1024);
                    bufferSize = bytesAvailable;
                    bytesRead = imageStream.read(buffer, 0, bufferSize);   
                }
                 
                // send multipart form data necesssary after file data...
                requestStream.writeBytes(crlf);
                // The closing delimiter carries a trailing "--" to mark the end of the body.
                requestStream.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
                imageStream.close();
                requestStream.flush();
                
                int status = con.getResponseCode();
                AppUtils.logMessage(LogLevel.ERROR, "status :" + status);
                // For status 400 and above the error body is read instead, so a server error that
                // comes with a body is returned as a non-null reply, just like a success.
                if (status >= 400) {
                	responseStream = con.getErrorStream();
                }
                else {
                	responseStream = con.getInputStream();
                }
                int ch;
                StringBuffer b = new StringBuffer();
                InputStreamReader responseReader = new InputStreamReader(responseStream, "UTF-8");
                while( ( ch = responseReader.read() ) != -1) {
                	b.append( (char)ch );
                }
                response = b.toString();
                AppUtils.logMessage(LogLevel.ERROR, "result = " + response);
                requestStream.close();
            }
            catch (Exception e)
            {
            	e.printStackTrace();
            }
            finally
            {
            	// Runs on success and failure alike; closeQuietly skips streams that were never
            	// opened.
            	closeQuietly(responseStream);
            	closeQuietly(requestStream);
            	if (con != null) {
            		con.disconnect();
            	}
            }
			return response;
		}
		
		/**
		 * Closes a stream if there is one and only prints a close error, so the cleanup in finally
		 * cannot throw.
		 */
		private void closeQuietly(Closeable c) {
			if (c == null) return;
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (this.progressDialog != null)
				this.progressDialog.dismiss();
			// A null result means the request failed: the user gets a toast and the activity's
			// upload state is cleared to null.
			if (result == null) {
				Toast.makeText(context, context.getString(R.string.uploadfail), Toast.LENGTH_LONG)
				.show();
				if (!fromBlank) {
					((MainActivity) context).setUploadState(null);
				}
				else {
					((BlankActivity) context).setUploadState(null);
				}
			} else {
				if (!fromBlank) {
					// Only FILE_UPLOAD moves to COMPLETE, which is the state the "baro" path set
					// before starting. The reply text then goes to the handler as message 1
					// whatever the state.
					if (((MainActivity) context).getUploadState() == PageState.FILE_UPLOAD) {
						((MainActivity) context).setUploadState(PageState.COMPLETE);
					}
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					mainListener.sendMessage(msg);
				}
				else {
					if (((BlankActivity) context).getUploadState() == UploadState.FILE_UPLOAD) {
						((BlankActivity) context).setUploadState(UploadState.COMPLETE);
					}
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					blankListener.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * Replaces any earlier value under the same key. Values must be in place before an upload
	 * starts, since the background task reads them.
	 */
	public void putParam(String key, String value) {
		params.put(key, value);
	}

	/**
	 * Returns the live map, so changes made through it affect the next upload.
	 */
	public HashMap<String, String> getParams() {
		return this.params;
	}
	
	/**
	 * pos must be from 0 to getHeaderCount() - 1, or the array access throws.
	 */
	public String getHeaderKey(int pos) {
		return headerKeys[pos];
	}
	
	public int getHeaderCount() {
		return headerKeys.length;
	}
}
