/*
 * Gathers a one-time snapshot of the device and app into a ClientInfo: build and screen data,
 * phone identifiers, package version, channel config, total memory and storage, serving cell,
 * Wi-Fi MAC and a device flag. getInstance creates the single instance lazily, and its constructor
 * runs collectInfo once; getInfo then returns that same object on every later call. Steps that
 * lack a permission or catch an error leave their fields at an empty or fallback value instead of
 * stopping collection.
 */
package com.obtavan.auction.selfUpdate.device;

import android.Manifest;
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
import android.util.DisplayMetrics;

import com.obtavan.auction.config.AppConfig;
import com.obtavan.auction.util.AppUtils;

import java.io.File;
import java.lang.reflect.Method;

/**
 * @ClassName DeviceInfoCollector
 * @Description 终端信息收集器
 */
public class DeviceInfoCollector {
    /**
     * Filled once in the constructor and handed out by reference from getInfo, so every caller
     * shares and can change the same ClientInfo.
     */
    private ClientInfo info = null;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * collector to other threads.
     */
    private static volatile DeviceInfoCollector instance = null;

    private DeviceInfoCollector(Context ctx) {
        if (info == null) {
            info = collectInfo(ctx);
        } else {
            fillCellInfo(ctx, info);
            fillDeviceFlag(ctx, info);
        }
    }

    /**
     * getInstance:单例
     *
     * @param ctx
     * @return
     */
    public static DeviceInfoCollector getInstance(Context ctx) {
        // Only the first caller's Context is used for collection; later calls return the existing
        // instance and ignore ctx, so this method never refreshes the data.
        if (instance == null) {
            synchronized (DeviceInfoCollector.class) {
                if (instance == null) {
                    instance = new DeviceInfoCollector(ctx);
                }
            }
        }
        return instance;
    }

    public ClientInfo getInfo() {
        return info;
    }

    /**
     * 收集信息
     *
     * @param ctx
     * @return
     */
    private ClientInfo collectInfo(Context ctx) {
        // Every step writes its own fields into this new ClientInfo and none reads another step's
        // fields, so steps can be reordered without changing the result.
        ClientInfo info = new ClientInfo();
        // 填充终端信息
        fillBuildInfo(info);
        fillScreenInfo(ctx, info);
        fillPhoneInfo(ctx, info);
        fillPackageInfo(ctx, info);
        fillAppConfig(info);
        fillMemoryInfo(info);
        fillStorageInfo(info);
        fillCellInfo(ctx, info);
        fillMacAddress(ctx, info);
        fillDeviceFlag(ctx, info);
        return info;
    }

    // 填充机身相关信息
    private void fillBuildInfo(ClientInfo info) {
        info.setManufacturer(Build.MANUFACTURER);
        info.setModel(Build.MODEL);
        info.setOsVersion(Build.VERSION.RELEASE);
        info.setHardware(Build.HARDWARE);
        info.setSdkInt(Build.VERSION.SDK_INT);
    }

    // 填充屏幕相关信息
    private void fillScreenInfo(Context ctx, ClientInfo info) {
        // Width and height come from the resources' DisplayMetrics and are narrowed to short,
        // whose range ends at 32767.
        DisplayMetrics mDisplayMetrics = ctx.getResources().getDisplayMetrics();
        info.setScreenHeight((short) mDisplayMetrics.heightPixels);
        info.setScreenWidth((short) mDisplayMetrics.widthPixels);
    }

    // 填充手机相关信息
    private void fillPhoneInfo(Context ctx, ClientInfo info) {
        TelephonyManager tm = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Both identifiers start as empty strings, and that is what gets stored when
        // READ_PHONE_STATE is not granted.
        String imsi = "";
        String imei = "";
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // 没权限
        } else {
            imsi = tm.getSubscriberId();
            imei = tm.getDeviceId();
        }
        info.setImei(imei);
        info.setImsi(imsi);
    }

    // 填充软件包信息
    private void fillPackageInfo(Context ctx, ClientInfo info) {
        String pkgName = AppUtils.getPackageName();
        info.setPackageName(pkgName);

        // If the lookup throws, for example with a name not found, only the stack trace is printed
        // and the version code and name stay unset.
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(pkgName, 0);
            info.setVersionCode(pi.versionCode);
            info.setVersionName(pi.versionName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 填充软件配置信息
    private void fillAppConfig(ClientInfo info) {
        // Channel, product id and client type are copied from the static AppConfig values as they
        // stand at collection time.
        info.setChannel(AppConfig.channel);
        info.setProductId(AppConfig.productId);
        info.setClientType(AppConfig.clientType);
    }

    /**
     * 填充内存相关信息
     *
     * @param info
     */
    public void fillMemoryInfo(ClientInfo info) {
        // The two arrays are parallel: the value read for the label in strs[0] is expected in
        // sizes[0], so only MemTotal is requested.
        String[] strs = new String[] { "MemTotal:" };
        long[] sizes = new long[] { -1 };
        // 反射读取内存总大小
        try {
            // android.os.Process.readProcLines is reached by reflection, and any failure, such as
            // the method being missing or inaccessible, is caught.
            Class<?> processClass = Class.forName("android.os.Process");
            Method readProcLines = processClass.getMethod("readProcLines", String.class,
                    String[].class, long[].class);
            Object process = processClass.newInstance();
            readProcLines.invoke(process, "/proc/meminfo", strs, sizes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // sizes[0] keeps its initial -1 when the reflective call fails, so -1 marks an unknown
        // total.
        info.setTotalMemory(sizes[0]);
    }

    /**
     * 填充存储相关信息
     *
     * @param info
     */
    public void fillStorageInfo(ClientInfo info) {
        // Only the data partition is measured.
        File mPath = Environment.getDataDirectory();
        StatFs stat = new StatFs(mPath.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();

        // Both factors are long, so the product does not overflow int; dividing by 1024 twice
        // turns bytes into MiB, e.g. 4096-byte blocks times 2,000,000 blocks is 8,192,000,000
        // bytes, giving 7812.
        long totalSize = blockSize * totalBlocks / 1024 / 1024;
        info.setTotalStorage(totalSize);
    }

    /**
     * 填充基站信息
     *
     * @param ctx
     * @param info
     */
    public void fillCellInfo(Context ctx, ClientInfo info) {
        // 移动、联通、电信运营商的代码
        String mnc = "00";

        // getLAC/CID
        TelephonyManager osTel = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        // loc stays null without ACCESS_COARSE_LOCATION or without a TelephonyManager, and the
        // method then returns before touching info, leaving any earlier cell string in place.
        CellLocation loc = null;
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // 没权限
        } else {
            loc = osTel != null ? osTel.getCellLocation() : null;
        }
        int lac = 0;
        int cid = 0;

        if (loc == null) {
            return;
        } else if (loc instanceof GsmCellLocation) {
            GsmCellLocation gsmLoc = (GsmCellLocation) loc;
            lac = gsmLoc.getLac();
            cid = gsmLoc.getCid();
        }

        // mcc
        String operator = osTel.getSimOperator();
        // osTel is non-null here because loc could only have been set through it. The operator
        // string is split after its third character into MCC and MNC; with no SIM operator the
        // defaults 000 and 00 are used.
        String mcc = "000";
        if (operator != null && !operator.equals("")) {
            mcc = operator.substring(0, 3);
            mnc = operator.substring(3);
        }

        // Produces mcc:mnc:cid:lac, e.g. operator 12345 with CID 678 and LAC 90 gives
        // 123:45:678:90.
        StringBuilder buf = new StringBuilder();
        buf.append(mcc).append(":").append(mnc).append(":").append(Integer.toString(cid))
                .append(":").append(Integer.toString(lac));
        info.setCellInfo(buf.toString());
    }

    /**
     * 填充无线网卡Mac地址相关信息
     *
     * @param ctx
     * @param info
     */
    public void fillMacAddress(Context ctx, ClientInfo info) {
        // Stays empty when getting the Wi-Fi service or its connection info throws, since the
        // exception is caught before storing.
        String macAddress = "";
        try {
            WifiManager wifi = (WifiManager) ctx
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        info.setMacAddress(macAddress);
    }

    /**
     * 填充设备标识
     *
     * @param ctx
     * @param info
     */
    public void fillDeviceFlag(Context ctx, ClientInfo info) {
        // The helper's int result is narrowed to byte before it is stored.
        info.setDeviceFlag((byte) DeviceFlagHelper.getDeviceFlag(ctx));
    }
}
