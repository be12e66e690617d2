/*
 * Fetches join-contract entries from the server on a background thread and returns each element of
 * the reply's "data" array as a string. doInBackground picks request arguments from AppConstants
 * flags, posts them through HttpRequestHelper2 and parses the JSON reply. onPostExecute only
 * dismisses the dialog the caller passed in, so the list reaches the caller only as the AsyncTask
 * result.
 */
package kr.co.velrolin.mobile.momq;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import kr.co.velrolin.mobile.momq.util.AppConstants;
import kr.co.velrolin.mobile.momq.util.HttpRequestHelper2;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractLoadTask extends AsyncTask<Void, Void, ArrayList<String>> {
	private Activity activityRef;
	private Dialog progressDialog;
	private String message;

	private JSONArray dataArray;
	/**
	 * Filled in place by doInBackground; an AsyncTask instance executes once, so this holds the
	 * entries of a single reply.
	 */
	private ArrayList<String> results = new ArrayList<String>();
	
	public ContractLoadTask(Activity activity, String message, Dialog progressDialog) {
		this.activityRef = activity;
		this.message = message;
		this.progressDialog = progressDialog;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected ArrayList<String> doInBackground(Void... params) {
		String URL;
		HttpRequestHelper2 helper = new HttpRequestHelper2();
		
		if(AppConstants.isPushEnabled) {
			URL = AppConstants.homeUrl + "list/API/mellelix_info.html";
		} else {
			URL = AppConstants.homeUrl + "list/API/mellelix_info.html";
		}
		
		List<NameValuePair> args = new ArrayList<NameValuePair>();

		// The two branches differ only in admin_id: a fixed id when isPushEnabled is set,
		// otherwise AppConstants.appPassword.
		if(AppConstants.isPushEnabled) {
			args.add(new BasicNameValuePair("admin_id", "demo_admin"));
			args.add(new BasicNameValuePair("type", "get_join_contract"));
		} else {
			args.add(new BasicNameValuePair("admin_id", AppConstants.appPassword));
			args.add(new BasicNameValuePair("type", "get_join_contract"));
		}

		// A null response skips parsing, and the still-empty list is returned.
		String response = helper.requestWithParams(URL, 2, args);

		if (response != null) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				dataArray = jsonObject.getJSONArray("data");
				
				// Each element goes through toString, so nested objects arrive as JSON text: data
				// [1,{"a":2}] yields "1" and "{"a":2}".
				for(int i = 0; i < dataArray.length(); i++){
					results.add(dataArray.get(i).toString());
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed body or a missing "data" key returns null instead of the list.
				return null;
			}
		}
		return results;
	}

	@Override
	protected void onPostExecute(ArrayList<String> result) {
		// Runs after success and failure alike; the result itself is not used here.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
