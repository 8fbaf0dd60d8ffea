package com.solrania.tusker.wshandler;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.solrania.tusker.preference.DeviceTimePreference;
import com.solrania.tusker.syncadapter.SyncUtils;
import com.solrania.tusker.util.DateTimeUtil;
import com.solrania.tusker.util.Logger;

import java.net.InetAddress;
import java.net.URI;
import java.util.Date;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

public class NwTimeSync {
	private static final String TAG = "NwTimeSync";
	private static final String TIME_SERVER = "time-a.nist.gov";
	private static final int TIME_OUT = 10 * 1000;
	private Context ctx;

	public NwTimeSync(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * This counter is static, so every instance shares it. It allows two recursive retries, which
	 * makes three attempts in all, and is reset to 0 after a success or after the last failure.
	 */
	private static int RETRY_TIME_SYNC = 0;

	/*
	 * Fetches the time from the NTP server and stores it, retrying up to twice on failure
	 * */
	public void syncDevTimeWithServer() {
		getCurrTimeForLog();
		NTPUDPClient timeClient = new NTPUDPClient();
		timeClient.setDefaultTimeout(TIME_OUT);
		try {
			// With "tusker.server" set, the time is asked of that host, on the UDP port of the same number.
			URI server = URI.create(OkHttpStack.route("ntp://" + TIME_SERVER + ":123"));
			TimeInfo timeInfo = timeClient.getTime(InetAddress.getByName(server.getHost()), server.getPort());
			long returnTime = timeInfo.getReturnTime();   //local device time
			long serverTime = timeInfo.getMessage().getTransmitTimeStamp().getTime();   //server time
			// A positive delta means the device clock is behind. For example, server 10,000 and
			// device 9,400 give a delta of 600.
			long delta = serverTime - returnTime;
			saveSyncTime(serverTime, delta);
			RETRY_TIME_SYNC = 0;
		} catch (Exception e) {
			Logger.getInstance().error(TAG, e.toString());
			if (RETRY_TIME_SYNC < 2) {
				RETRY_TIME_SYNC++;
				syncDevTimeWithServer();
			} else
				RETRY_TIME_SYNC = 0;
		} finally {
			timeClient.close();
		}

	}

	private void saveSyncTime(long serverTime, long delta) {
		DeviceTimePreference.getInstance(ctx).saveLongValue("serverTime", serverTime);
		// The elapsed-since-boot mark is stored beside the server time so that getCurrTime can
		// move the time forward without using the wall clock.
		DeviceTimePreference.getInstance(ctx).saveLongValue("elapsdTime", SystemClock.elapsedRealtime());
		DeviceTimePreference.getInstance(ctx).saveLongValue("delta", delta);
	}

	/**
	 * store the server time which came in login, in milliseconds
	 *
	 * @param serverTime server time in milliseconds
	 */
	void saveSyncTimeFromLogin(String serverTime) {
		try {
			long serverTimeInMillis = Long.parseLong(serverTime);
			long delta = serverTimeInMillis - new Date().getTime();
			saveSyncTime(serverTimeInMillis, delta);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			Logger.getInstance().error(TAG, e);
		}

	}

	/**
	 * after boot the elapsed time restarts, so the server time is recalculated
	 * from the stored delta and the current device time
	 */
	public void onBootProcess() {
		try {
			long prvDelta = DeviceTimePreference.getInstance(ctx).getLongValue("delta");
			// elapsedRealtime starts again at boot, so the stored mark is useless. Server time is
			// rebuilt as the stored delta plus the current wall clock.
			long currTime = prvDelta + new Date().getTime();
			DeviceTimePreference.getInstance(ctx).saveLongValue("serverTime", currTime);
			DeviceTimePreference.getInstance(ctx).saveLongValue("elapsdTime", SystemClock.elapsedRealtime());
			DeviceTimePreference.getInstance(ctx).saveLongValue("delta", prvDelta);
			SyncUtils.SyncReq(22);
		} catch (Exception e) {
			Logger.getInstance().error(TAG, e);
		}
	}

	/**
	 * Check if the time has been changed by the user
	 * we need to recalculate server time storing previous calculated delta and apply to new device time
	 */
	public void saveUpdatedDateTime() {
		long deviceTime = new Date().getTime();
		long prvElapsedTime = DeviceTimePreference.getInstance(ctx).getLongValue("elapsdTime");
		long prvServerTime = DeviceTimePreference.getInstance(ctx).getLongValue("serverTime");
		long prvDelta = DeviceTimePreference.getInstance(ctx).getLongValue("delta");
		// This gives a new delta: the estimated server time now minus the device time. For
		// example, 1,000,000 + (2,500 − 500) − 990,000 = 12,000.
		long delta = prvServerTime + SystemClock.elapsedRealtime() - prvElapsedTime - deviceTime;
		DeviceTimePreference.getInstance(ctx).saveLongValue("delta", delta);
		long prvDeviceTime = prvServerTime + SystemClock.elapsedRealtime() - prvElapsedTime - prvDelta;
		Logger.getInstance().error(TAG, "prvDeviceTime: " + DateTimeUtil.getDateTimeForLog(prvDeviceTime) + "," +
				"currTime: " + DateTimeUtil.getDateTimeForLog(deviceTime) + "," +
				"delta: " + DateTimeUtil.getDateTimeForLog(deviceTime - prvDeviceTime));

	}

	/**
	 * GET CURRENT NETWORK TIME
	 *
	 * @return current network time in milliseconds
	 */
	public long getCurrTime() {
		long prvServerTime = DeviceTimePreference.getInstance(ctx).getLongValue("serverTime");
		long prvElapsedTime = DeviceTimePreference.getInstance(ctx).getLongValue("elapsdTime");
		// elapsedRealtime is monotonic since boot, so a user changing the clock does not shift
		// this value. It is only valid until the next reboot.
		long calCulateTimeLong = prvServerTime + (SystemClock.elapsedRealtime() - prvElapsedTime);
		Logger.getInstance().info(TAG, "calCulateTime," + calCulateTimeLong + "," +
				"" + DateTimeUtil.getDateTimeForLog(calCulateTimeLong));
		Logger.getInstance().info(TAG, "" + new Date().getTime() + "," + DateTimeUtil.getDateTimeForLog(new Date().getTime()));
		return calCulateTimeLong;
	}

	/**
	 * log the calculated network time and the device time
	 */
	private void getCurrTimeForLog() {
		long prvServerTime = DeviceTimePreference.getInstance(ctx).getLongValue("serverTime");
		long prvElapsedTime = DeviceTimePreference.getInstance(ctx).getLongValue("elapsdTime");
		long calCulateTimeLong = prvServerTime + (SystemClock.elapsedRealtime() - prvElapsedTime);
		Logger.getInstance().info(TAG, "calCulateTime" + DateTimeUtil.getDateTimeForLog(calCulateTimeLong));
		Logger.getInstance().info(TAG, "deviceTime" + DateTimeUtil.getDateTimeForLog(new Date().getTime()));
	}
}
