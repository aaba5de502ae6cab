/*
 * Registers this device with a remote HTTP service, keeps the returned device id in private
 * preferences, and sends heartbeats plus a report at most once per calendar day. init caches the
 * application context, sets a daily repeating alarm and builds the version query string that the
 * registration and report URLs append to, so it has to run before them. startShakeHandControl
 * loops on a background thread, registering while no id is stored and otherwise sending a
 * heartbeat, then sleeping for the interval the server returned. SentMessageThread waits for an id
 * and sends one report with retries. Every request passes through the synchronized fetchResult,
 * and a heartbeat or report answered with success 0 makes parseResult register again and store the
 * new id.
 */
package com.daltavio.lighter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ControlPad {

	private Context context;
	private String baseUrl = "http://www.service.example/fbsapi/api/jk";

	private String queryParams;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Checked only at the top of each heartbeat iteration, so StopControl takes effect once the
	 * current sleep ends; the report thread never reads it.
	 */
	private boolean stopped = false;
	/**
	 * Set when a report thread starts and cleared when it ends, so calls made while a report is in
	 * progress do nothing.
	 */
	private boolean sending = false;

	private static ControlPad instance = null;
	private int appId = 43;// AppId 
	/**
	 * True from the start of RegisterPad until its type 1 request returns; parseResult reads it so
	 * that a success 0 reply during registration fails instead of starting a nested registration.
	 */
	private boolean registering = false;

	private int retryCount = 0;

	/**
	 * Lazily created on first call, with no locking.
	 */
	public static ControlPad GetInstance() {

		if (null == instance) {
			instance = new ControlPad();
		}

		return instance;
	}

	public void init() {

		this.context = CrashHandler.getInstance().getApplicationContext();
		long currentTime = System.currentTimeMillis();
		// The first alarm fires now and then repeats daily.
		scheduleAlarm(context, currentTime);

		PackageManager manager = context.getPackageManager();
		// Stays empty if the package lookup fails, so the version name sent is blank.
		String versionName = "";
		try {
			versionName = manager.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		try {
			// The string ends with "&" so callers append key=value pairs directly; a version name
			// such as "1.2 beta" is sent encoded as "1.2%20beta".
			this.queryParams = "?clientType=PHONE_ANDROID&clientVerName=" + Uri.encode(versionName) + "&clientVerCode="
					+ context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "&clientVerId=" + this.appId + "&";

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void startShakeHandControl() {

		if (null == this.context) {
			this.context = CrashHandler.getInstance().getApplicationContext();
		}

		// The reader and the editor point at the same preferences file, "devices_info_43", which
		// holds the device id and the last report time.
		this.prefs = this.context.getSharedPreferences("devices_info_" + this.appId, Context.MODE_PRIVATE);
		this.prefsEditor = this.context.getSharedPreferences("devices_info_" + this.appId, Context.MODE_PRIVATE).edit();
		this.stopped = false;
		new Thread(new Runnable() {
			@Override
			public void run() {

				while (!stopped) {
					ControlResult registerResult = null;
					// Registers only while no id or an empty id is stored; a failed registration
					// leaves it missing, so the next iteration tries again.
					if (prefs.getString("devices_id", null) == null || prefs.getString("devices_id", null).length() < 1) {
						registerResult = RegisterPad();
						if (registerResult.isIsSuc()) {
							prefsEditor.putString("devices_id", registerResult.getDevices_id());
							prefsEditor.commit();
						}
					}

					// Read again because the registration above may have just committed a new id.
					String devices_id = prefs.getString("devices_id", null);
					if (devices_id != null)
						registerResult = shakeHand(devices_id);

					try {
						// The interval comes from the last reply, in milliseconds; a failed reply
						// carries 0, which falls back to a 50000 ms wait.
						Thread.sleep(registerResult.getInterval() == 0 ? 50000 : registerResult.getInterval());
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}

			}
		}
		, "startShakeHandControl").start();
	}

	public void SentMessageThread() {
		if (!sending) {
			sending = true;
			if (null == this.context) {
				this.context = CrashHandler.getInstance().getApplicationContext();
			}
			if (null == this.prefs) {
				this.prefs = this.context.getSharedPreferences("devices_info_" + this.appId, Context.MODE_PRIVATE);
			}
			if (null == this.prefsEditor) {
				this.prefsEditor = this.context.getSharedPreferences("devices_info_" + this.appId, Context.MODE_PRIVATE).edit();
			}
			this.stopped = false;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Polls every 10 seconds until the heartbeat thread or a registration has
					// stored an id.
					while (prefs.getString("devices_id", null) == null || prefs.getString("devices_id", null).length() < 1) {
						try {
							Thread.sleep(10 * 1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
					ControlResult registerResult = null;
					String devices_id = prefs.getString("devices_id", null);
	
					// 0 means no report has succeeded yet, which isDayPassed treats as due.
					long lastSendMessageDate = prefs.getLong("sendMessageDate", 0);
					if (devices_id != null) {
	
						if (isDayPassed(lastSendMessageDate)) {
							registerResult = sendMessage(devices_id);
							// One first attempt plus up to three retries, so at most four
							// requests; the time is stored only on success, so after four failures
							// the report is still due on the next call.
							retryCount = 0;
							if (registerResult.isIsSuc()) {
								long currentTime = System.currentTimeMillis();
								prefsEditor.putLong("sendMessageDate", currentTime);
								prefsEditor.commit();
							} else {
								while (retryCount < 3) {
									registerResult = sendMessage(devices_id);
	
									if (registerResult.isIsSuc()) {
										long currentTime = System.currentTimeMillis();
										prefsEditor.putLong("sendMessageDate", currentTime);
										prefsEditor.commit();
										break;
									}
									retryCount++;
								}
							}
	
						}
	
					}
	
					// Cleared only after the whole send-and-retry sequence, which lets a later
					// call start a new report thread.
					sending = false;
				}
			}
			
			, "SentMessageThread").start();
		}
	}

	public void StopControl() {
		this.stopped = true;

	}

	/**
	 * 获取接口返回值
	 * 
	 * @param url
	 * @param type
	 *            1.RegisterDevice 获取登录用的devices_id 2.发送用户消息 3.向PC更新服务器发送心跳
	 */
	private synchronized ControlResult fetchResult(String url, final int type) {
		// aq.sync blocks the calling thread until the reply or a timeout, so this is only ever
		// called from the background threads. Being synchronized, it runs one request at a time
		// across both threads, and the registration that parseResult may start re-enters it on the
		// same thread.
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(url).type(JSONObject.class);
		cb.header("accept", "application/json; charset=utf-8");
		// setTimeout sets the library-wide default, while cb.timeout sets 10 seconds for this
		// request only.
		AjaxCallback.setTimeout(30000);
		cb.timeout(10000);

		AQuery aq = new AQuery(this.context);
		aq.sync(cb);
		// The result is null when the request fails or the body is not JSON, and parseResult maps
		// that to a failure with interval 0.
		JSONObject json = cb.getResult();
		@SuppressWarnings("unused")
		AjaxStatus status = cb.getStatus();
		if (type == 1) {
			registering = false;
		}
		return parseResult(json, type);
	}

	/**
	 * A type 1 reply succeeds only with a non-empty "id" and an "interval". Types 2 and 3 read
	 * "success", where 0 means the server does not know the id. Any missing key throws
	 * JSONException and yields a failure with interval 0.
	 */
	private ControlResult parseResult(final JSONObject result, final int type) {
		ControlResult cr = new ControlResult(false, 0);
		if (null != result) {
			if (type == 1) {
				try {
					String devicesId = result.getString("id");
					if (devicesId != null && devicesId.length() >= 1) {
						cr.setDevices_id(result.getString("id"));
						cr.setInterval(result.getInt("interval"));
						cr.setIsSuc(true);
					} else {
						cr.setIsSuc(false);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					cr = new ControlResult(false, 0);
				}
			} else if (type == 3 || type == 2) {
				try {
					int res = result.getInt("success");
					if (res == 0) {
						if (!registering) {
							// The new registration result replaces the heartbeat result, so its
							// interval sets the caller's next sleep.
							cr = RegisterPad();
							if (cr.isIsSuc())
								prefsEditor.putString("devices_id", cr.getDevices_id()).commit();
						} else {
							cr.setIsSuc(false);
						}
					} else {
						// Any nonzero "success" counts as accepted, and the reply's interval is
						// passed back.
						cr.setInterval(result.getInt("interval"));
						cr.setIsSuc(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					cr = new ControlResult(false, 0);
				}
			}
		} else {
			cr = new ControlResult(false, 0);
		}
		return cr;
	}

	/**
	 * 注册PC端
	 * 
	 * @return 注册成功返回ControlResult包含推荐更新间隔时间intervalTime和设备号devices_id
	 * */
	public ControlResult RegisterPad() {
		this.registering = true;
		String url = this.baseUrl + "/registerDevice" + queryParams;
		int cpu = (int) DevicesTool.GetInstance().readUsage();
		int disk = DevicesTool.GetInstance().getMemorySize();
		int memory = DevicesTool.GetInstance().getSystemMemory();
		String mac = DevicesTool.GetInstance().getMacAddress();
		String imei = DevicesTool.GetInstance().getIMEI();
		// The URL comes out like
		// ".../registerDevice?clientType=PHONE_ANDROID&...&clientVerId=43&cpu=12&disk=...", with
		// mac and imei URL-encoded.
		url += "cpu=" + cpu + "&disk=" + disk + "&memory=" + memory + "&mac=" + Uri.encode(mac) + "&imei=" + Uri.encode(imei);

		return fetchResult(url, 1);

	}

	/**
	 * 更新服务器，心跳hand shake
	 * 
	 * @param devices_id
	 * @return 成功返回ControlResult包含推荐更新间隔时间intervalTime
	 * */
	private ControlResult shakeHand(String devices_id) {
		// A heartbeat carries only the id, without the version query string.
		String url = this.baseUrl + "/deviceShake?id=" + Uri.encode(devices_id);
		Log.e("ShakeHand", devices_id + "");
		return fetchResult(url, 3);
	}

	/**
	 * 发送用户消息
	 * 
	 * @param devices_id
	 */
	private ControlResult sendMessage(String devices_id) {
		Log.e("SendMessage", devices_id + "");
		// The same deviceShake path as the heartbeat, but with the version fields and device
		// statistics added; the reply is parsed the same way.
		String url = this.baseUrl + "/deviceShake" + queryParams;
		int cpu = (int) DevicesTool.GetInstance().readUsage();
		int disk = DevicesTool.GetInstance().getMemorySize();
		int memory = DevicesTool.GetInstance().getSystemMemory();
		String mac = DevicesTool.GetInstance().getMacAddress();
		String imei = DevicesTool.GetInstance().getIMEI();

		url += "id=" + Uri.encode(devices_id) + "&cpu=" + cpu + "&disk=" + disk + "&memory=" + memory + "&mac=" + Uri.encode(mac) + "&imei=" + Uri.encode(imei);
		return fetchResult(url, 2);
	}

	/**
	 * Compares year, then month, then day of month. If the last report was on day 28 and now is
	 * day 3 of the next month, the months differ and now is later, so it returns true although 3 <
	 * 28. A report earlier on the same day returns false.
	 */
	private boolean isDayPassed(long pastDate) {
		if (0 == pastDate) {
			return true;
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(pastDate);
			Date oldDate = calendar.getTime();
			Date nowDate = new Date();
			if (nowDate.getYear() == oldDate.getYear()) {
				if (nowDate.getMonth() == oldDate.getMonth()) {
					if (nowDate.getDate() > oldDate.getDate()) {
						return true;
					} else {
						return false;
					}
				} else {
					if (nowDate.getMonth() > oldDate.getMonth()) {
						return true;
					} else {
						return false;
					}
				}
			} else {
				if (nowDate.getYear() > oldDate.getYear()) {
					return true;
				} else {
					return false;
				}
			}
		}

	}

	private void scheduleAlarm(Context context, long firstTime) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent("android.alarm.ryc.action");

		// The same action and request code 0 identify the same alarm, so calling init again
		// replaces the schedule rather than adding one.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		am.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, AlarmManager.INTERVAL_DAY, sender);
	}

	public String getDevices_id() {

		// Uses the cached context, so it needs init or one of the start methods to have run first.
		this.prefs = this.context.getSharedPreferences("devices_info_" + this.appId, Context.MODE_PRIVATE);
		return this.prefs.getString("devices_id", null);
	}
}
