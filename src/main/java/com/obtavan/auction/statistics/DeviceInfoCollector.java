/*
 * Gathers device, telephony, build, memory, storage, Wi-Fi and app-version details into one shared
 * DeviceRecord, then copies them into a fresh PageInRecord for each report. The record is built
 * once, when the first instance is constructed, through buildDeviceRecord, which runs the
 * collectors in a fixed order and stores the result in a static field that every instance shares.
 * Cell and network details are added lazily on the first buildReport call, guarded by
 * extrasCollected, so later reports reuse the values captured at that moment. Identity and channel
 * values come from AppConfig and are read only at build time.
 */
package com.obtavan.auction.statistics;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.obtavan.auction.CustomApplication;
import com.obtavan.auction.config.AppConfig;
import com.obtavan.auction.statistics.model.DeviceRecord;
import com.obtavan.auction.statistics.model.PageInRecord;
import com.obtavan.auction.util.AppUtils;
import com.obtavan.auction.util.NetworkUtil;

import java.io.File;
import java.lang.reflect.Method;

public class DeviceInfoCollector {

	/**
	 * Volatile so that the double-checked locking in getInstance hands other threads a fully
	 * constructed object.
	 */
	private static volatile DeviceInfoCollector instance;

	/**
	 * Set on the first buildReport call; because it is public, clearing it makes the next report
	 * collect cell and network data into the shared record again.
	 */
	public boolean extrasCollected = false;
	/**
	 * Static and filled only while null, so every instance, including ones made through the public
	 * constructor, shares the record built first.
	 */
	private static DeviceRecord deviceRecord;

	/**
	 * The unsynchronized check skips the lock once the instance exists, and the second check
	 * inside the lock stops two racing threads from each creating one.
	 */
	public static DeviceInfoCollector getInstance() {
		if (instance == null) {
			synchronized (DeviceInfoCollector.class) {
				if (instance == null) {
					instance = new DeviceInfoCollector();
				}
			}
		}
		return instance;
	}

	/**
	 * Calling this directly creates a separate instance that still reuses the static record; the
	 * first build depends on CustomApplication.getContext() being available.
	 */
	public DeviceInfoCollector() {
		if (deviceRecord == null) {
			deviceRecord = buildDeviceRecord(CustomApplication.getContext());
		}
	}

	/**
	 * Each collector writes its own fields, so no step overwrites another; cell info and network
	 * stay null here until buildReport fills them, and memory or bluetoothName may also stay null.
	 */
	private DeviceRecord buildDeviceRecord(Context context) {
		DeviceRecord deviceRecord = new DeviceRecord();
		applyDefaults(deviceRecord);
		collectPhoneIds(context, deviceRecord);
		collectScreenSize(context, deviceRecord);
		collectBuildInfo(deviceRecord);
		collectMemory(deviceRecord);
		collectStorage(deviceRecord);
		collectMacAddress(context, deviceRecord);
		collectAppVersion(context, deviceRecord);
		applyChannelInfo(deviceRecord);
		return deviceRecord;
	}

	private void applyDefaults(DeviceRecord deviceRecord) {
		deviceRecord.setUuid(AppConfig.uuid);
		deviceRecord.setOpenId(AppConfig.openId);
		deviceRecord.setDeviceId(AppConfig.deviceId);
	}

	private void applyChannelInfo(final DeviceRecord deviceRecord) {
		deviceRecord.setChannel(AppConfig.channel);
		deviceRecord.setAppId(AppConfig.appId);
	}

	private void collectPhoneIds(Context context, DeviceRecord deviceRecord) {

		String imsi = "";
		String imei = "";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// Without READ_PHONE_STATE both ids stay empty strings, and the empty branch below leaves
		// them that way.
		int state = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
		if (state != PackageManager.PERMISSION_GRANTED) {

		} else {
			imsi = tm.getSubscriberId();
			imei = tm.getDeviceId();
		}

		// TextUtils.isEmpty also treats null as empty, so a null subscriber id is stored as an
		// empty string rather than null.
		deviceRecord.setImsi(TextUtils.isEmpty(imsi) ? "" : imsi);
		// Missing or zeroed IMEIs fall back to the configured uuid
		deviceRecord.setImei(TextUtils.isEmpty(imei) || imei.contains("00000000") ? AppConfig.uuid : imei);
	}

	private void collectScreenSize(Context context, DeviceRecord deviceRecord) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Width and height in pixels joined by an x, e.g. 1080 and 1920 give "1080x1920".
		deviceRecord.setScreenSize(metrics.widthPixels + "x" + metrics.heightPixels);
	}

	private void collectBuildInfo(DeviceRecord deviceRecord) {
		deviceRecord.setManufacturer(Build.MANUFACTURER);
		deviceRecord.setHardware(Build.HARDWARE);
		deviceRecord.setOsVersion(Build.VERSION.RELEASE);
		deviceRecord.setModel(Build.MODEL);
		deviceRecord.setCpu(Build.CPU_ABI);
		// getDefaultAdapter returns null on devices without Bluetooth, and bluetoothName then
		// stays null.
		BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
		if (defaultAdapter != null) {
			deviceRecord.setBluetoothName(defaultAdapter.getName());
		}
	}

	private void collectMemory(DeviceRecord deviceRecord) {
		// Only the MemTotal line is requested; its value lands in the matching slot of the sizes
		// array.
		String[] memInfoKeys = new String[] { "MemTotal:" };
		// -1 marks the value as not read, so a failed reflective call or a missing MemTotal line
		// leaves memory unset.
		long[] memInfoSizes = new long[] { -1 };

		// Reads MemTotal (in kB) from /proc/meminfo through the hidden Process.readProcLines
		try {
			Object process;
			String procMemInfoFile = "/proc/meminfo";
			Class<?> processClass = Class.forName("android.os.Process");
			Method readProcLines = processClass.getMethod("readProcLines", new Class[] { String.class, String[].class, long[].class });
			process = processClass.newInstance();
			readProcLines.invoke(process, new Object[] { procMemInfoFile, memInfoKeys, memInfoSizes });

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (memInfoSizes[0] != -1) {
			// Converts kB to MB by integer division, e.g. 3891200 kB becomes "3800M".
			deviceRecord.setMemory(Long.toString(memInfoSizes[0] / 1024l) + "M");
		}
	}

	private void collectStorage(DeviceRecord deviceRecord) {
		File path = Environment.getDataDirectory();
		// Total size of the data partition, not free space: block size times block count, both
		// longs, divided down to MB, e.g. 4096 bytes times 7000000 blocks gives "27343M".
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long blockCount = stat.getBlockCount();
		deviceRecord.setStorage(Long.toString(blockSize * blockCount / 1024l / 1024l) + "M");
	}

	private void collectCellInfo(Context context, DeviceRecord deviceRecord) {

		// These defaults produce "000:00:0:0" when the permission is missing, no GSM cell is
		// found, or the SIM operator is empty.
		int lac = 0;
		int cid = 0;
		String mnc = "00";
		String mcc = "000";

		TelephonyManager telephone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		String operator = "";
		CellLocation location = null;
		int coarseLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
		if (coarseLocation == PackageManager.PERMISSION_GRANTED) {
			if (telephone != null) {
				operator = telephone.getSimOperator();
				location = telephone.getCellLocation();
			}
		}

		// Only GSM locations supply lac and cid here; any other CellLocation type keeps both at 0.
		if (location != null && location instanceof GsmCellLocation) {
			GsmCellLocation gsmCellLocation = (GsmCellLocation) location;
			lac = gsmCellLocation.getLac();
			cid = gsmCellLocation.getCid();
		}

		// The SIM operator string is MCC followed by MNC, so the first three characters become mcc
		// and the rest mnc, e.g. "46001" gives mcc "460" and mnc "01".
		if (!TextUtils.isEmpty(operator)) {
			mcc = operator.substring(0, 3);
			mnc = operator.substring(3);
		}

		// Format: mcc:mnc:cid:lac
		deviceRecord.setCellInfo(mcc + ":" + mnc + ":" + Integer.toString(cid) + ":" + Integer.toString(lac));
	}

	private void collectMacAddress(Context context, DeviceRecord deviceRecord) {
		String mac = "";
		// Any exception, such as a missing Wi-Fi service, is caught and leaves mac as the empty
		// string; a null from getMacAddress is stored as is.
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			mac = wifiInfo.getMacAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		deviceRecord.setMacAddress(mac);
	}

	private void collectAppVersion(Context context, DeviceRecord deviceRecord) {
		int code = 0;
		String packageName = AppUtils.getPackageName();
		deviceRecord.setPackageName(packageName);
		String versionName = "";
		// If the package lookup throws, versionCode falls back to "0" and versionName to empty,
		// and the exception is dropped.
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
			code = pi.versionCode;
			versionName = pi.versionName;
		} catch (Exception e) {
		}
		deviceRecord.setVersionCode(code + "");
		deviceRecord.setVersionName(versionName);
	}

	private void collectNetworkType(Context context, DeviceRecord deviceRecord) {
		String typeName = NetworkUtil.getNetworkTypeName(context);
		deviceRecord.setNetwork(typeName);
	}

	/**
	 * Copies the shared record field by field into a new PageInRecord; uuid, openId, userId,
	 * actionId and dateIn are not copied and stay unset here.
	 */
	public PageInRecord buildReport(Context context) {
		// Runs once until the flag is cleared, using the context passed to that call.
		if (!extrasCollected) {
			extrasCollected = true;
			collectCellInfo(context, deviceRecord);
			collectNetworkType(context, deviceRecord);
		}

		PageInRecord data = new PageInRecord();
		data.setDeviceId(deviceRecord.getDeviceId());
		data.setImsi(deviceRecord.getImsi());
		data.setImei(deviceRecord.getImei());
		data.setScreenSize(deviceRecord.getScreenSize());
		data.setManufacturer(deviceRecord.getManufacturer());
		data.setHardware(deviceRecord.getHardware());
		data.setMemory(deviceRecord.getMemory());
		data.setStorage(deviceRecord.getStorage());
		data.setOsVersion(deviceRecord.getOsVersion());
		data.setCellInfo(deviceRecord.getCellInfo());
		data.setNetwork(deviceRecord.getNetwork());
		data.setMacAddress(deviceRecord.getMacAddress());
		data.setModel(deviceRecord.getModel());
		data.setVersionCode(deviceRecord.getVersionCode());
		data.setPackageName(deviceRecord.getPackageName());
		data.setChannel(deviceRecord.getChannel());
		data.setAppId(deviceRecord.getAppId());
		data.setCpu(deviceRecord.getCpu());
		data.setBluetoothName(deviceRecord.getBluetoothName());
		data.setVersionName(deviceRecord.getVersionName());
		return data;

	}

}
