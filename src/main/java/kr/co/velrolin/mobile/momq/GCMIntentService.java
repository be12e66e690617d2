/*
 * Handles GCM registration and uploads the registration token, with an encrypted device id, to a
 * server. It also holds static helpers that show push notifications and save push history.
 * onRegistered compares the new token with the one in PrefStore, and only a changed token is
 * stored and sent, on a background thread. A failed upload clears the stored token, so the next
 * registration sends it again. showNotification holds pushes whose key is not "00" to daytime
 * hours, personalises tagged messages, and posts one notification that NotificationReceiver
 * handles when tapped. Each history helper opens a PushHistoryDb, performs one write and closes
 * it, all through one shared static field.
 */
package kr.co.velrolin.mobile.momq;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kr.co.velrolin.mobile.momq.database.PushHistoryDb;
import kr.co.velrolin.mobile.momq.receiver.NotificationReceiver;
import kr.co.velrolin.mobile.momq.util.AppConstants;
import kr.co.velrolin.mobile.momq.util.AppUtils;
import kr.co.velrolin.mobile.momq.util.CryptoUtil;
import kr.co.velrolin.mobile.momq.util.HttpRequestHelper2;
import kr.co.velrolin.mobile.momq.util.PrefStore;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

@SuppressLint("NewApi")
public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * Shared by all history helpers. Each reassigns it, opens it around a single database call,
	 * then closes it.
	 */
	private static PushHistoryDb dbHelper;
	/**
	 * Bounds for isDaytime, each written as {hour, minute, second}: 08:01:00 to 21:00:00.
	 */
	private static final int[] quietStartTime = {8, 1, 0};
	private static final int[] quietEndTime = {21, 0, 0};
	private boolean pushEnabled = true;
	// 토큰 등록 주소
	public static String tokenUrl = "http://pushapp.example/api/insert_token_new.html";
	
	@Override
	protected String[] getSenderIds(Context arg0) {

		return new String[] { AppConstants.gcmSenderId };
	}
	
	@Override
	protected void onError(Context arg0, String arg1) {

	}

	@Override
	protected void onMessage(Context context, Intent intent) {

	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		
		// 저장된 토큰과 같으면 서버에 다시 등록하지 않는다.
		PrefStore pref = new PrefStore(this);
		String prefKey = pref.getString("PREF_TOKEN_VALUE", "");
		// An unchanged token reaches registerToken with requireRegister false, which returns at
		// once, so nothing is sent.
		if(prefKey.equals(registrationId)) {
			registerToken(context, registrationId, false, false);
		} else {
			// 새로 받은 토큰은 저장 후 서버에 등록
			pref.putString("PREF_TOKEN_VALUE", registrationId);
			registerToken(context, registrationId, true, true);
		}

	}

	@Override
	protected void onUnregistered(Context context, String arg1) {

	}

	public int toSeconds(int hours, int minutes) {

		// For example, 8:30 gives 8 * 3600 + 30 * 60 = 30600 seconds since midnight.
		return hours * 3600 + minutes * 60;
	}

	/**
	 * Performs a blocking HTTP GET and returns the body as a string. It returns null when there is
	 * no entity or when a protocol or IO error occurs.
	 */
	private String fetchUrl(String url) {
		
		AbstractHttpClient httpClient = new DefaultHttpClient ();
		 HttpGet httpGet = new HttpGet(url);
		 String responseStr = null;

		 try {

			 HttpResponse httpResponse = httpClient.execute (httpGet);    
			 HttpEntity httpEntity = httpResponse.getEntity();

			 if (httpEntity != null) {
				responseStr = EntityUtils.toString(httpEntity);
			 }
		 } catch (ClientProtocolException e) {
			 e.printStackTrace();
		 } catch (IOException e) {
			 e.printStackTrace();
		}

		 return  responseStr;
	}
	
	 private static void showNotification(Context context, String msg, String imageUrl, String title, String pushKey, NotificationOptions options) {
		 
		 // 푸시키가 00이 아니면 08:01 ~ 21:00 사이에만 표시한다.
		 if(!pushKey.replace("|makepowerapp", "").equals("00")) {
			 if(!isDaytime()) {
				 return;
			 }
		 }
		 
		 System.currentTimeMillis();
		 NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		 String contentBody = msg;
		 String contentTitle = title;
		 
		 // A null or empty title is replaced with the app name, and the body is then left as
		 // received.
		 if(contentTitle != null && !contentTitle.isEmpty()) {
			 // 치환 태그가 포함된 메시지인지 확인한다.
			 boolean isPushMessage = false;
			 
			 // A message counts as personalised if [NAME] appears in the title or body, or if
			 // [COUPON], [RESERVE], [POINT] or [EMONEY] appears in the body. For such a message
			 // only the title's [NAME] is replaced, using the stored user name or the fallback
			 // word, and the whole body becomes a fixed prompt.
			 if(contentTitle.indexOf("[NAME]") != -1 || 
					 contentBody.indexOf("[NAME]") != -1) {
				 isPushMessage = true;
			 }
			 
			 if(!isPushMessage && (contentBody.indexOf("[COUPON]") != -1 || 
					 contentBody.indexOf("[RESERVE]") != -1 || 
					 contentBody.indexOf("[POINT]") != -1 || 
					 contentBody.indexOf("[EMONEY]") != -1)) {
				 isPushMessage = true;
			 }

			 // 치환 태그가 있는 메시지일 경우에 
			 if(isPushMessage) {
				 PrefStore pref = new PrefStore(context);
				 String userName = pref.getString("PREF_USER_NAME", "");
					 
				 // 이름이 존재할 경우			
				 if(userName != null && !userName.isEmpty()) {
					 contentTitle = contentTitle.replace("[NAME]", userName);
				 } else {
					 contentTitle = contentTitle.replace("[NAME]", "고객");
				 }
					 
				 contentBody = "알림내용보기에서 내용을 확인하세요!";
			 }
		 } else {
			 contentTitle = context.getString(R.string.app_name);
		 }
		 
		 // Tapping sends a broadcast with AppConstants.receivedAction to NotificationReceiver,
		 // carrying the push key as "push_key".
		 Intent notificationIntent = new Intent(context, NotificationReceiver.class);
		 notificationIntent.setAction(AppConstants.receivedAction);
		 notificationIntent.putExtra("push_key", pushKey);
		 PendingIntent contentIntent = null;
		 
		 // Android 12 이상에서는 FLAG_IMMUTABLE을 함께 지정한다.
		 if(Build.VERSION.SDK_INT >= 31) {
			 contentIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE);
		 } else {
			 contentIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		 }
		 		 
		 // The download runs on the calling thread. If no bitmap comes back, the notification uses
		 // the plain text style.
		 Bitmap image = AppUtils.downloadBitmap(imageUrl);
		 
		 Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		 
		 NotificationCompat.Builder notiBuilder = null;
		 
		 notiBuilder = new NotificationCompat.Builder(context)
		 .setSmallIcon(R.drawable.ic_launcher)
		 .setTicker(contentBody)
		 .setContentTitle(contentTitle)
		 .setContentText(contentBody)
		 .setAutoCancel(true);
		 
		 // This replaces the launcher icon set just above, so the status-bar icon shown is
		 // ic_stat_notification.
		 notiBuilder.setSmallIcon(R.drawable.ic_stat_notification);
		 
		 notiBuilder.setLargeIcon(largeIcon);
		 notiBuilder.setColor(Color.parseColor("#7A7A7A"));
		 
		 if(image != null) {			 
			 NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle();
			 bigStyle.setBigContentTitle(contentTitle);
			 bigStyle.setSummaryText(contentBody);
			 bigStyle.bigPicture(image);
			 notiBuilder.setStyle(bigStyle);
		}
		 
		
		// 알림 옵션 적용
		notiBuilder = options.applyOptions(context, notiBuilder);
		notiBuilder.setContentIntent(contentIntent);
		
		// 2 is NotificationCompat.PRIORITY_MAX.
		notiBuilder.setPriority(2);
		Notification noti = notiBuilder.build();
		// The id is always 100, so each new push replaces the one already shown.
		notificationManager.notify(100, noti);
	 }
	 
	 private void registerToken(Context context, String token, boolean requireRegister, boolean useAlim) {
		 
		// 등록이 필요한 경우에만 서버에 토큰을 전송한다.
		if(!requireRegister) {
			return;
		}
			 
		String uuid = AppUtils.getAndroidId(context);
		String phoneNumber = AppUtils.getPhoneNumber(context);
		String encrypted = "";

		if(!(phoneNumber == null || phoneNumber.isEmpty())) {
		}

		PrefStore pref  = new PrefStore(context);
		// The notification opt-in flag defaults to "N" when nothing has been stored.
		String yn = pref.getString("PREF_ALIM_VALUE", "N");
		String userName = pref.getString("PREF_USER_NAME", "");
		try {
			userName = URLEncoder.encode(userName, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String userId = pref.getString("PREF_USER_ID", "");	
		userId = userId.trim();
		
		try {
			// If encryption throws, encrypted keeps its initial value and is still sent as uuid.
			encrypted = CryptoUtil.encrypt(uuid, "YOUR_32_BYTE_ENCRYPTION_KEY_HERE");
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		
		String url = tokenUrl;
		
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Newlines are removed from the encrypted id before it is sent as a form parameter.
		params.add(new BasicNameValuePair("uuid", encrypted.replace("\n", "")));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("app_id", "ANDROID"));
		params.add(new BasicNameValuePair("shop_id", AppConstants.appPassword));
		params.add(new BasicNameValuePair("alim_yn", yn));
		params.add(new BasicNameValuePair("common_uuid", AppUtils.getAdDeviceId(context)));
		
		// The upload runs on its own thread so the registration callback does not wait on the
		// network.
		TokenUploadThread riper = new TokenUploadThread(url, params);
		riper.start();
	 }
	 
	 private class TokenUploadThread extends Thread {
		 private String url;
		 private List<NameValuePair> params;
		 
		 public TokenUploadThread(String url, List<NameValuePair> params) {
			 this.url = url;
			 this.params = params;
		 }
		 
		 @Override
		 public void run() {
			 HttpRequestHelper2 helper = new HttpRequestHelper2();
			 
			 String response = null;
			 
			 try {
				 // Any exception is swallowed and leaves response null, which is handled below the
				 // same way as an empty reply.
				 response = helper.requestWithParams(url, 2, this.params);

				 AppUtils.logMessage(AppUtils.LogLevel.ERROR, "response : " + response);
			 } catch(Exception ex) {
				 // 응답값 없음. send only.
			 }
			 // 전송 실패(응답 없음) 시 저장된 토큰을 지워 다음 등록 때 다시 전송한다.
			 if (response == null) {
				 new PrefStore(GCMIntentService.this).putString("PREF_TOKEN_VALUE", "");
				 AppUtils.logMessage(AppUtils.LogLevel.ERROR, "Token upload failed");
				 return;
			 }
				 
			 AppUtils.logMessage(AppUtils.LogLevel.WARN, "Success :" + response);
		 } 
	 }
	 
	 
	 /**
	  * 배지 데이터 업데이트
	  */
	 private void sendBadgeBroadcast(Context context) {
    	 
    	 if(getApplication() != null) {
    		 ActivityManager aManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    		 String strCheck = AppUtils.getForegroundProcessName(aManager);
    		 boolean isBackground = AppUtils.isAppInBackground(context);
    		 
    		 // 포그라운드 프로세스가 이 앱이거나 백그라운드 상태일 경우
    		 if((strCheck != null && strCheck.equals(context.getPackageName())) || isBackground) 
    		 {	  
    			 Intent badgeIntent = new Intent("kr.co.velrolin.mobile.momq.pushbadge");
    	    	 sendBroadcast(badgeIntent);
    		 }
    	 }
     }
	  
	 
	 
	 /**
	  * Sets the use flag of the stored push history row with this key to val.
	  */
	 private static void updateRecord(Context context, String key, String val) {
		 dbHelper = new PushHistoryDb(context);
		 dbHelper.open();
		 dbHelper.updateUseYnByKey(key, val);
		 dbHelper.close();
	 }
	 
	 /**
	  * Calls updatePushByKey, so it rewrites the stored entry for this key rather than adding a
	  * new row.
	  */
	 private static void insertRecord(Context context, String key, String url, String data, String title, String date) {
		 
		 dbHelper = new PushHistoryDb(context);
		 dbHelper.open();
		 dbHelper.updatePushByKey(data, title, key, url, date);
		 dbHelper.close();
	 }
	 
	 public static void saveNotification(Context contxt, String pushKey, String url, String data, String title, String date, String coupon, String money, String limdate) {
		 
		// "yyy" in SimpleDateFormat prints the full year, so the stored time looks like year/MM/dd
		// HH:mm:ss. It marks when the row was saved, while date is stored as given.
		SimpleDateFormat dateFmt = new SimpleDateFormat("yyy/MM/dd HH:mm:ss");
		Date insertDate = new Date(System.currentTimeMillis());
		String dbDate = dateFmt.format(insertDate);		
		dbHelper = new PushHistoryDb(contxt);
		dbHelper.open();
		dbHelper.insertPushHistory(pushKey, data, url, dbDate, title, date, coupon, money, limdate);
		dbHelper.close();
	 }
	 
	 private static void saveNotificationByDate(Context context, String pushKey, String url, String data, String title, String regDate, String coupon, String money, String limdate) {
			// Same as saveNotification, but the save stamp keeps only the day, with no time of
			// day.
			SimpleDateFormat dateFmt = new SimpleDateFormat("yyy/MM/dd");
			Date curDate = new Date(System.currentTimeMillis());
			String insertDate = dateFmt.format(curDate);
			dbHelper = new PushHistoryDb(context);
			dbHelper.open();
			
			// 날짜(일 단위)로 이력을 저장한다.
			dbHelper.insertPushHistory(pushKey, data, url, insertDate, title, regDate, coupon, money, limdate);
			dbHelper.close();	
	 }
	 
	/**
	 * Parses "HH:mm" strings, dropping one leading zero from each part, and compares them with the
	 * current time in seconds. For "09:30" to "18:00" at 08:15, the start is 34200 and the current
	 * time is 29700, so it returns true. Both ends count as inside. A start later than the end
	 * makes every time count as outside.
	 */
	private boolean isOutsideTimeRange(String startStr, String endStr) {
		Calendar cal = Calendar.getInstance();
		int curHour = cal.get(Calendar.HOUR_OF_DAY);
		int curMinute = cal.get(Calendar.MINUTE);
		String[] startStrArr = startStr.split(":");
		String[] endStrArr = endStr.split(":");
		
		String startHour = null;
		String startMinute = null;
		String endHour = null;
		String endMinute = null;
		
		for(int ii=0; ii<startStrArr.length; ii++) {
			if(ii == 0) {
				startHour = startStrArr[0];
				
				if(startHour.startsWith("0")) {
					startHour = startHour.substring(1, 2);
				}
			} else {
				startMinute = startStrArr[1];
				
				if(startMinute.startsWith("0")) {
					startMinute = startMinute.substring(1, 2);
				}
			}
		}

		for(int ii=0; ii<endStrArr.length; ii++) {
			if(ii == 0) {
				endHour = endStrArr[0];
				
				if(endHour.startsWith("0")) {
					endHour = endHour.substring(1, 2);
				}
			} else {
				endMinute = endStrArr[1];
				
				if(endMinute.startsWith("0")) {
					endMinute = endMinute.substring(1, 2);
				}
			}
		}		
		
		long curTime = 0;
		long startTime = 0;
		long endTime = 0;
		
		curTime = toSeconds(curHour, curMinute);
		
		startTime = toSeconds(Integer.parseInt(startHour), Integer.parseInt(startMinute));
		endTime = toSeconds(Integer.parseInt(endHour), Integer.parseInt(endMinute));
		
		if(startTime > curTime || endTime < curTime) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * True only when the current time falls strictly between today's quietStartTime and
	 * quietEndTime. For example, 07:59 and 21:30 return false, and 12:00 returns true.
	 */
	public static boolean isDaytime() {
		Calendar cal = Calendar.getInstance();
		boolean rtnVal = false;
		Calendar sTime = Calendar.getInstance();
		sTime.set(cal.get(Calendar.YEAR),
				  cal.get(Calendar.MONTH),
				  cal.get(Calendar.DAY_OF_MONTH),
				  quietStartTime[0],
				  quietStartTime[1],
				  quietStartTime[2]);
		Calendar eTime = Calendar.getInstance();
		eTime.set(cal.get(Calendar.YEAR),
				  cal.get(Calendar.MONTH),
				  cal.get(Calendar.DAY_OF_MONTH),
				  quietEndTime[0],
				  quietEndTime[1],
				  quietEndTime[2]);
		
		if(cal.after(sTime) && cal.before(eTime)) {
			rtnVal = true;
		}
		
		return rtnVal;
    }
    
	/**
	 * Optional extras that applyOptions adds to a notification builder. The flags are set by the
	 * caller before showNotification runs.
	 */
	public static class NotificationOptions
	{
		public boolean enableLights;
		public boolean highPriority;
		public boolean playSound;
		public boolean acquireWakeLock;
		private PowerManager.WakeLock wakeLock;
		private static final int LIGHT_COLOR = 0xFFFF4500;
		private static final int LIGHT_ON_MS = 2000;
		private static final int LIGHT_OFF_MS = 5000;

		public NotificationCompat.Builder applyOptions(Context context, NotificationCompat.Builder notiBuilder)
		{
			if (this.enableLights)
				notiBuilder.setLights(LIGHT_COLOR, LIGHT_ON_MS, LIGHT_OFF_MS);
			// The value 2 is Notification.DEFAULT_VIBRATE, so this flag adds the default
			// vibration.
			if (this.highPriority)
				notiBuilder.setDefaults(2);
			if (this.playSound)
				notiBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (this.acquireWakeLock)
			{
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				// Turns the screen on for the incoming push. acquire(500) releases the lock
				// automatically after 500 ms, and ON_AFTER_RELEASE keeps the screen lit briefly
				// afterwards.
				this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "mellelix");
				this.wakeLock.acquire(500);
			}

			return notiBuilder;
		}
	};
}
