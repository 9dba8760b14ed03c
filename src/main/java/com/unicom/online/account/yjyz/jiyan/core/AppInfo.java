/*
 * Collects device, network, storage, SIM and app details through a lazily created singleton that
 * holds the application context. Identifier getters such as the Wi-Fi MAC, IMEI, serial and UUID
 * first return a value cached in an instance field, then try a copy stored in a private file, then
 * query the system through direct APIs, reflection on system services with method names taken from
 * StringTable2, system properties or a shell read. Good results are written back to the cache and,
 * for several of them, to the file. MAC candidates pass through isValidMac, which filters them by
 * a prefix blacklist loaded once from an encrypted file. Many methods swallow failures and return
 * null, "-1", "none" or -1 defaults, while getInterfaceMacMap and getAdvertisingId rethrow
 * unchecked.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 手机信息工具类
 * 提供设备、网络、存储、权限等多维度信息获取能力
 */
@SuppressWarnings({"unused", "deprecation", "BooleanMethodIsAlwaysInverted"})
public final class AppInfo {
    //缓存的唯一设备标识
    private String uuid = null;
    //缓存的IMEI（设备识别码）
    private String imei;
    //缓存的序列号
    private String serial;
    //缓存的广告标识符
    private String adId;
    //缓存的WiFi MAC地址
    private String wifi;
    //缓存的MAC黑名单
    private String[] macBlacklist;
    //单例实例
    private static AppInfo instance;
    //上下文对象
    private Context context;
    //线程同步锁
    private static final byte[] LOCK = new byte[0];

    // Creates the singleton on the first call that passes a non-null context. Later calls return
    // it whatever context they pass, and a call with null before creation returns null. The
    // method-level lock keeps two threads from building two instances.
    public static synchronized AppInfo getInstance(Context context) {
        if (null == instance) {
            if (null != context) {
                instance = new AppInfo(context);
            }
        }
        return instance;
    }

    // Keeps only the application context, so the long-lived singleton does not hold on to an
    // Activity or Service that was passed in.
    private AppInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    // Reports true when either of two paths from StringTable2 exists and is executable by this
    // process, checked in order. Any error, such as a SecurityException from the file checks,
    // gives false.
    public static boolean hasKnownExecutable() {
        try {
            File file = new File(StringTable2.get(4));
            if (file.exists() && file.canExecute()) {
                return true;
            }
            file = new File(StringTable2.get(5));
            if (file.exists() && file.canExecute()) {
                return true;
            }
            return false;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 加载MAC黑名单
     */
    private String[] loadBlacklist() {
        // Reads the encrypted blob from .mcli, decrypts it with a StringTable2 key, parses it as a
        // JSON object and returns its "list" entry as a String array. A missing file, empty text,
        // an absent or empty list, or any failure returns null, so isValidMac falls back to its
        // built-in prefixes.
        try {
            File file = FileUtil.getFile(context, ".mcli");
            String str = Crypto.decrypt(StringTable2.get(6),
                    (byte[]) FileUtil.readObject(file.getPath()));
            if (TextUtils.isEmpty(str)) {
                return null;
            }
            HashMap map = JsonMaps.parseMap(str);
            ArrayList list = (ArrayList) map.get("list");
            if (null == list || list.size() <= 0) {
                return null;
            }
            return (String[]) list.toArray(new String[0]);
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * 加载本地存储的MAC地址
     */
    private String loadStoredMac() {
        // Reads .mcw only when it exists and decrypts it with the same fixed key that saveMac
        // encrypts with, so the two methods must stay in step.
        try {
            File file = FileUtil.getFileInDir(context, ".mcw", true);
            String str =
                    file.exists() ?
                            Crypto.decrypt("PLACEHOLDER_KEY0",
                                    (byte[]) FileUtil.readObject(file.getPath()))
                            :
                            null;
            // Accepts only six colon-separated hex pairs after trimming. For example, "
            // 3C:a9:F4:01:22:33 " passes, while "3ca9f4012233" or a dash-separated form fails, so
            // a corrupt or wrongly keyed file yields null rather than junk.
            if (TextUtils.isEmpty(str) || !str.trim()
                    .matches("^[a-fA-F0-9]{2}(:[a-fA-F0-9]{2}){5}$")) { //MAC地址正则验证
                return null;
            }
            return str.trim();
        } catch (Throwable e) {}
        return null;
    }

    /**
     * 保存MAC地址到本地存储
     */
    private void saveMac(String s) {
        // Writes nothing unless the trimmed value is a well-formed colon MAC, so loadStoredMac
        // never reads back a malformed value stored here. Errors are dropped and the caller is not
        // told.
        try {
            if (TextUtils.isEmpty(s) || !s.trim()
                    .matches("^[a-fA-F0-9]{2}(:[a-fA-F0-9]{2}){5}$")) {
                return;
            }
            // The new copy replaces any previous one in .mcw, encrypted under the key that
            // loadStoredMac decrypts with.
            File file = FileUtil.getFileInDir(context, ".mcw", true);
            byte[] bytes = Crypto
                    .encrypt("PLACEHOLDER_KEY0", s.trim());
            FileUtil.writeObject(file.getPath(), bytes);
        } catch (Throwable e) {}
    }

    /**
     * 加载本地存储的序列号
     */
    private String loadStoredSerial() {
        // Decrypts .slw, which getSerial writes, with the StringTable2 key. Empty text or any
        // failure, such as a missing file, returns null, and a found value is trimmed.
        try {
            File file = FileUtil.getFileInDir(context, ".slw", true);
            String s1 = Crypto.decrypt(StringTable2.get(6),
                    (byte[]) FileUtil.readObject(file.getPath()));
            if (TextUtils.isEmpty(s1)) {
                return null;
            } else {
                return s1.trim();
            }
        } catch (Throwable e) {
            return null;
        }
    }

    // Lookup order is the in-memory cache, then the stored copy in .mcw if it still passes the
    // blacklist, then live sources that differ by API level. The flag gates the sources that query
    // the Wi-Fi service or enumerate interfaces. With flag false, only the sysfs read of wlan0 is
    // tried.
    public final String getWifiMac(boolean flag) {
        if (!TextUtils.isEmpty(wifi)) {
            return wifi;
        }
        // A stored MAC that has since become blacklisted is ignored here and rediscovered from
        // live sources.
        String storedMac = loadStoredMac();
        if (!TextUtils.isEmpty(storedMac) && isValidMac(storedMac)) {
            wifi = storedMac;
            return storedMac;
        }
        String mac = null;
        // Below API 23 the Wi-Fi service is asked first, and a valid answer is cached and
        // persisted. Otherwise the wlan0 and interface path alone decides the result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (flag) {
                mac = getMacFromWifiService();
            }
            if (mac != null && isValidMac(mac)) {
                wifi = mac.trim();
                saveMac(wifi);
                return wifi;
            } else {
                mac = readWlanMac(flag);
                return mac;
            }
        }
        // From API 23 on, the sysfs read and interface scan come first. readWlanMac only returns
        // values that passed isValidMac, so here a non-blank result is enough.
        mac = readWlanMac(flag);
        if (mac != null && !TextUtils.isEmpty(mac.trim())) {
            mac = mac.trim();
            return mac;
        }
        // Last resort on API 23 and later: the Wi-Fi service answer is returned if it is not
        // blacklisted, but unlike the pre-23 branch it is neither cached nor saved.
        if (flag) {
            mac = getMacFromWifiService();
        }
        if (isValidMac(mac)) {
            return mac;
        } else {
            return null;
        }
    }

    // Tries the wlan0 address from sysfs first, and a valid value becomes the cached and stored
    // MAC. Any failure falls through to the interface scan, which runs only when flag is true.
    private String readWlanMac(boolean flag) {
        try {
            String s = loadMac("wlan0");
            if (s != null && isValidMac(s)) {
                wifi = s.trim();
                saveMac(wifi);
                return wifi;
            }
        } catch (Throwable ignored) {
        }
        try {
            if (!flag) {
                return null;
            }
            return findMacFromInterfaces(true);
        } catch (Throwable e1) {
            return null;
        }
    }

    /**
     * 判断MAC地址是否不在黑名单前缀中
     */
    private boolean isValidMac(String mac) {
        // The check is only non-blank plus no blacklisted prefix, not a format check. Both sides
        // are trimmed before startsWith, case-sensitively, so with a prefix "aa:bb" the MAC "
        // aa:bb:01:02:03:04" is rejected.
        try {
            if (mac == null || TextUtils.isEmpty(mac.trim())) {
                return false;
            }
            // The blacklist is loaded lazily on first use and kept. When loading yields null the
            // field stays null, so the file is read again on the next call.
            if (macBlacklist == null) {
                macBlacklist = loadBlacklist();
            }
            String[] prefixes = macBlacklist;
            // Without a stored blacklist, two built-in prefixes from StringTable2 are used
            // instead.
            if (prefixes == null) {
                prefixes = new String[]{
                        StringTable2.get(7),
                        StringTable2.get(8)
                };
            }
            for (String s : prefixes) {
                if (s != null &&
                        mac.trim().startsWith(s.trim())) {
                    return false;
                }
            }
            return true;
        } catch (Throwable e) {
            // An unexpected error counts the MAC as acceptable rather than rejecting it.
            return true;
        }
    }

    // Gets the Wi-Fi system service, then calls by reflection one no-argument method on it and a
    // second one on that result, both named in StringTable2, and returns the trimmed string. A
    // null at any step, or any reflection failure, returns null.
    private String getMacFromWifiService() {
        try {
            Object obj = getSystemService("wifi");
            if (obj == null) {
                return null;
            }
            obj = Reflect.invoke(obj, StringTable2.get(9));
            if (obj == null) {
                return null;
            }
            String s = (String) Reflect.invoke(obj, StringTable2.get(10));
            if (s == null) {
                return null;
            }
            return s.trim();
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * 通过网络接口获取MAC地址
     */
    private static String getIpv4InterfaceMac()
            throws SocketException {
        // Returns the hardware address of the first interface, in enumeration order, that has a
        // non-loopback IPv4 address and reports a hardware address. Interfaces with only IPv6 or
        // loopback addresses are skipped.
        Enumeration enumeration = NetworkInterface.getNetworkInterfaces();
        if (null == enumeration) {
            return null;
        }
        ArrayList list = Collections.list(enumeration);
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            NetworkInterface ni = (NetworkInterface) iterator
                    .next();
            Enumeration addresses = ni.getInetAddresses();
            if (null == addresses) {
                continue;
            }
            ArrayList addressList = Collections.list(addresses);
            for (Iterator addressIterator = addressList.iterator(); addressIterator
                    .hasNext(); ) {
                InetAddress inetAddress = (InetAddress) addressIterator.next();
                if (inetAddress.isLoopbackAddress()
                        || !(inetAddress instanceof Inet4Address)) {
                    continue;
                }
                // getHardwareAddress exists only from API 9, so on older systems no address is
                // read and the loop keeps looking.
                byte hardwareAddress[] = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    hardwareAddress = ni.getHardwareAddress();
                }
                if (hardwareAddress != null) {
                    // Each byte becomes two lowercase hex digits plus a colon, so bytes 0x3C and
                    // 0xA9 format as "3c:a9:". A negative Java byte such as 0xA9 still prints as
                    // a9, because %x on a Byte adds 256 to negative values.
                    StringBuilder sb = new StringBuilder();
                    int length = hardwareAddress.length;
                    for (int index = 0; index < length; index++) {
                        byte value = hardwareAddress[index];
                        sb.append(String.format("%02x:", Byte.valueOf(value)));
                    }

                    // Drops the trailing colon, giving "3c:a9". The length check guards a
                    // zero-length address.
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    return sb.toString();
                }
            }

        }

        return null;
    }

    /**
     * 按接口名优先级从网络接口中查找MAC
     */
    private String findMacFromInterfaces(boolean flag) {
        // Maps each interface name to its MAC. A null or empty map means there is nothing to
        // choose from, and null is returned.
        HashMap macByName = getInterfaceMacMap(true);
        if (null != macByName && !macByName.isEmpty()) {
            ArrayList names = new ArrayList(macByName.keySet());
            String wlan0Name = null;
            ArrayList wlanNames = new ArrayList();
            ArrayList ethNames = new ArrayList();
            ArrayList revRmnetNames = new ArrayList();
            ArrayList dummyNames = new ArrayList();
            ArrayList usbnetNames = new ArrayList();
            ArrayList rmnetUsbNames = new ArrayList();
            ArrayList otherNames = new ArrayList();
            // Drains the names into buckets by prefix, with checks running top to bottom. For
            // example, "wlan1" lands in the wlan bucket and "rmnet_data0" in the other bucket,
            // while an exact "wlan0" is held apart so it is tried first.
            for (; names.size() > 0; ) {
                String name = ((String) names.remove(0)).trim();
                if (name.equals("wlan0")) {
                    wlan0Name = "wlan0";
                } else if (name.startsWith("wlan")) {
                    wlanNames.add(name);
                } else if (name.startsWith("eth")) {
                    ethNames.add(name);
                } else if (name.startsWith("rev_rmnet")) {
                    revRmnetNames.add(name);
                } else if (name.startsWith("dummy")) {
                    dummyNames.add(name);
                } else if (name.startsWith("usbnet")) {
                    usbnetNames.add(name);
                } else if (name.startsWith("rmnet_usb")) {
                    rmnetUsbNames.add(name);
                } else {
                    otherNames.add(name);
                }
            }

            // Each bucket is sorted by name so the choice within a bucket is stable, for example
            // wlan1 before wlan2.
            Collections.sort(wlanNames);
            Collections.sort(ethNames);
            Collections.sort(revRmnetNames);
            Collections.sort(dummyNames);
            Collections.sort(usbnetNames);
            Collections.sort(rmnetUsbNames);
            Collections.sort(otherNames);
            // First pass: wlan0, then the other wlan names in order. The loop above emptied the
            // list, so it now holds only this pass's candidates.
            if (!TextUtils.isEmpty(wlan0Name)) {
                names.add(wlan0Name);
            }
            names.addAll(wlanNames);
            if ("wifi".equals(getNetworkType())) {
                try {
                    String ipv4Mac = getIpv4InterfaceMac();
                    if (!TextUtils.isEmpty(ipv4Mac)) {
                        names.add(ipv4Mac);
                    }
                } catch (Throwable ignored) {
                }
            }
            // A valid MAC found in the first pass becomes the cached and stored Wi-Fi MAC.
            if (names.size() > 0) {
                for (Iterator iterator = names.iterator();
                     iterator.hasNext(); ) {
                    String name = (String) iterator.next();
                    String mac = (String) macByName.get(name);
                    if (null != mac && isValidMac(mac)) {
                        wifi = mac.trim();
                        saveMac(wifi);
                        return wifi;
                    }
                }

            }
            // The second pass appends the remaining buckets in a fixed priority (eth, rev_rmnet,
            // dummy, usbnet, rmnet_usb, then others) after the first-pass names. A hit here is
            // returned but neither cached nor saved.
            names.addAll(ethNames);
            names.addAll(revRmnetNames);
            names.addAll(dummyNames);
            names.addAll(usbnetNames);
            names.addAll(rmnetUsbNames);
            names.addAll(otherNames);
            for (Iterator iterator = names.iterator();
                 iterator.hasNext(); ) {
                String name = (String) iterator.next();
                String mac = (String) macByName.get(name);
                if (mac != null && isValidMac(mac)) {
                    return mac.trim();
                }
            }

            return null;
        } else {
            return null;
        }
    }

    // With flag false nothing is scanned and null is returned. Otherwise builds a map from
    // interface name to colon-separated lowercase MAC for each interface that reports a hardware
    // address, for example "wlan0" to "3c:a9:f4:01:22:33". A null enumeration returns null.
    public static HashMap getInterfaceMacMap(boolean flag) {
        if (!flag) {
            return null;
        }
        try {
            Enumeration enumeration = NetworkInterface.getNetworkInterfaces();
            if (enumeration == null) {
                return null;
            }
            List list = Collections.list(enumeration);
            HashMap macMap = new HashMap();
            for (Iterator iterator = list.iterator();
                 iterator.hasNext(); ) {
                NetworkInterface networkinterface = (NetworkInterface) iterator
                        .next();
                byte hardwareAddress[] = null;
                // Below API 9 no interface yields an address, so the map stays empty.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    hardwareAddress = networkinterface.getHardwareAddress();
                }
                if (hardwareAddress != null) {
                    StringBuilder stringbuilder = new StringBuilder();
                    int length = hardwareAddress.length;
                    int index = 0;
                    while (index < length) {
                        byte b = hardwareAddress[index];
                        stringbuilder.append(String.format("%02x:", Byte.valueOf(b)));
                        index++;
                    }
                    // Strips the trailing colon. A zero-length address is stored as an empty
                    // string.
                    if (stringbuilder.length() > 0) {
                        stringbuilder.deleteCharAt(stringbuilder.length() - 1);
                    }
                    macMap.put(networkinterface.getName(), stringbuilder.toString());
                }
            }
            return macMap;
        } catch (Throwable throwable) {
            // Failures are not swallowed here: a SocketException or other error reaches the caller
            // unchecked through rethrow.
            throw rethrow(throwable);
        }
    }

    /**
     * 从/sys/class/net获取MAC
     */
    private static String loadMac(String interfaceName) {
        // Runs cat on the interface's sysfs address file in a child process and returns its first
        // output line, untrimmed. An exec or read failure, no output, or an empty line gives null.
        String mac = null;
        BufferedReader reader = null;
        try {
            Process process = Runtime.getRuntime().exec("cat /sys/class/net/" + interfaceName +
                    "/address");
            reader = new BufferedReader(new InputStreamReader(process
                    .getInputStream()));
            mac = reader.readLine();
        } catch (Throwable throwable) {
        } finally {
            try {
                if (null != reader)
                    reader.close();
            } catch (Throwable ignored) {
            }
        }
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        return mac;
    }

    // Trims surrounding spaces from the model. A null or empty model is returned unchanged.
    public static String getModel() {
        String s = Build.MODEL;
        if (!TextUtils.isEmpty(s)) {
            s = s.trim();
        }
        return s;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    // Order: the in-memory value, then a reflective telephony call named in StringTable2 (when
    // allowed and READ_PHONE_STATE is granted), then the char array stored in comm/.di, then the
    // first entry of getImeiArray. The phone service must exist even for the file fallback;
    // without it the result is null.
    public final String getImei(boolean allowReflection) {
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        Object obj = getSystemService("phone");
        if (obj == null) {
            return null;
        }
        // This local shadows the field, which is why the cached copy is set through this.imei
        // below.
        String imei = null;
        File file;
        FileInputStream fileinputstream = null;

        try {
            if (allowReflection && hasPermission("android.permission.READ_PHONE_STATE")) {
                try {
                    imei = (String) Reflect.invoke(obj, StringTable2.get(11));
                } catch (Throwable ignored) {
                }
            }
            // With no live value, the last persisted one is read back as a serialized char[]. It
            // is returned but not put into the in-memory cache.
            if (TextUtils.isEmpty(imei)) {
                file = FileUtil.getFileInDir(context, "comm/.di", true);
                if (file != null && file.exists()) {
                    fileinputstream = new FileInputStream(file);
                    ObjectInputStream objectinputstream = new ObjectInputStream(fileinputstream);
                    obj = objectinputstream.readObject();
                    if (obj != null && (obj instanceof char[])) {
                        imei = String.valueOf((char[]) obj);
                    }
                    objectinputstream.close();
                }
            } else {
                // A live value is cached and replaces the stored copy. It is written as a
                // serialized char[] so the file-read branch above can restore it later.
                this.imei = imei;
                file = FileUtil.getFileInDir(context, "comm/.di", true);
                if (file != null && file.exists()) {
                    file.delete();
                }
                FileOutputStream fileoutputstream = new FileOutputStream(file);
                ObjectOutputStream objectoutputstream = new ObjectOutputStream(fileoutputstream);
                objectoutputstream.writeObject(imei.toCharArray());
                objectoutputstream.flush();
                objectoutputstream.close();
            }
        } catch (Throwable ignored) {
        } finally {
            FileUtil.closeQuietly(fileinputstream);
        }
        // Still empty after the live and stored sources, so the method falls back to the first
        // collected identifier.
        if (TextUtils.isEmpty(imei)) {
            String imeis[] = getImeiArray(allowReflection);
            if (imeis != null && imeis.length > 0) {
                imei = imeis[0];
            }
        }
        return imei;
    }

    // Builds a list of candidate identifiers. With flag and READ_PHONE_STATE, it starts with the
    // no-argument reflective call and then the same method for slots 0 to 5, recording each
    // missing answer as "-1", so those first seven entries keep their positions. If the phone
    // service is missing in that branch, null is returned before any property is read.
    public final String[] getImeiArray(boolean flag) {
        try {
            ArrayList<String> imeiList = new ArrayList<>();
            try {
                if (flag && hasPermission("android.permission.READ_PHONE_STATE")) {
                    Object obj = getSystemService("phone");
                    if (obj == null) {
                        return null;
                    }
                    String s = null;
                    try {
                        s = (String) Reflect.invoke(obj, StringTable2.get(11));
                    } catch (Throwable ignored) {
                    }
                    if (TextUtils.isEmpty(s)) {
                        s = "-1";
                    }
                    imeiList.add(s);
                    for (int slot = 0; slot <= 5; slot++) {
                        try {
                            s = (String) Reflect.invoke(obj, StringTable2.get(11), new Object[]
                                    {
                                            Integer.valueOf(slot)
                                    });
                        } catch (Throwable ignored) {
                            s = null;
                        }
                        if (TextUtils.isEmpty(s)) {
                            s = "-1";
                        }
                        imeiList.add(s);
                    }

                }
            } catch (Throwable ignored) {
            }
            // Property groups are read in this order. Each value may hold several comma-separated
            // identifiers, so "a,b" adds both, and empty pieces from "" or "a,,b" are skipped;
            // only the property values are deduplicated.
            String imeiProperties[][] =
                    {
                            {"ril.gsm.imei"}, {"ro.ril.miui.imei0", "ro.ril.miui.imei1"},
                            {"ro.ril.oem.imei"}, {"ro.ril.oem.imei1", "ro.ril.oem.imei2"}
                    };
            for (int group = 0; group < imeiProperties.length; group++) {
                String propertyNames[] = imeiProperties[group];
                for (int index = 0; index < propertyNames.length; index++) {
                    String values[] = getSystemProperty(propertyNames[index]).split(",");
                    for (int valueIndex = 0; valueIndex < values.length; valueIndex++) {
                        String value = values[valueIndex];
                        if (!TextUtils.isEmpty(value)
                                && !imeiList.contains(value)) {
                            imeiList.add(value);
                        }
                    }
                }

            }

            // An empty list, for example with flag false and no properties set, returns null
            // rather than an empty array.
            if (imeiList.size() > 0) {
                return imeiList.toArray(new String[imeiList
                        .size()]);
            } else {
                return null;
            }
        } catch (Throwable e) {
            return null;
        }
    }

    // Reads a system property through reflection on the hidden SystemProperties.get. A null result
    // or any failure gives "", so callers can split or test the value without a null check.
    private static String getSystemProperty(String s) {
        try {
            Object obj = Reflect.invokeStatic("android.os.SystemProperties", "get", new Object[]
                    {
                            s
                    });
            if (obj == null) {
                return "";
            } else {
                return String.valueOf(obj);
            }
        } catch (Throwable e) {
            return "";
        }
    }

    // Sources are tried in order, each only while the value is still empty or "unknown" in any
    // case: the ro.serialno property on API 9 to 25, then Build.SERIAL, then Build.getSerial by
    // reflection when READ_PHONE_STATE is granted. All three need flag; with flag false, only the
    // stored copy in .slw can be returned.
    public final String getSerial(boolean flag) {
        if (!TextUtils.isEmpty(serial)) {
            return serial;
        }
        String s = null;
        if (flag && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                s = (String) Reflect.invokeStatic("android.os.SystemProperties"
                        , "get", new Object[]
                        {
                                "ro.serialno", "unknown"
                        });
            } catch (Throwable ignored) {
                s = null;
            }
        }
        if (flag
                && (TextUtils.isEmpty(s) || "unknown".equalsIgnoreCase(s))) {
            s = Build.SERIAL;
        }
        if (flag
                && (TextUtils.isEmpty(s) || "unknown".equalsIgnoreCase(s))) {
            try {
                if (hasPermission(
                        "android.permission.READ_PHONE_STATE")) {
                    s = (String) Reflect.invokeStatic("android.os.Build", "getSerial"
                            , new Object[0]);
                }
            } catch (Throwable ignored) {
                s = null;
            }
        }
        // An "unknown" from the last source is treated as no value.
        if ("unknown".equalsIgnoreCase(s)) {
            s = null;
        }
        // With nothing live, the stored copy from .slw is returned if present, otherwise the null
        // or empty value itself.
        if (TextUtils.isEmpty(s)) {
            String storedSerial = loadStoredSerial();
            if (!TextUtils.isEmpty(storedSerial)) {
                return storedSerial;
            }
        } else {
            // A live value is cached and re-encrypted into .slw, so a later process calling with
            // flag false or without the permission can still recover it through loadStoredSerial.
            serial = s;
            s = s.trim();
            try {
                if (!(TextUtils.isEmpty(s) || s.trim().equals(""))) {
                    File file = FileUtil.getFileInDir(context, ".slw", true);
                    byte[] bytes = Crypto
                            .encrypt(StringTable2.get(6)
                                    , s.trim());

                    FileUtil.writeObject(file.getPath(), bytes);
                }
            } catch (Throwable ignored) {
            }
        }
        return s;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsVersion() {
        try {
            return Build.VERSION.RELEASE;
        } catch (Throwable e) {
            return null;
        }
    }

    // Orders the two screen sizes by orientation: in portrait size[0] comes first, otherwise they
    // are swapped. For example, {1080, 2340} gives "1080x2340" in portrait and "2340x1080"
    // otherwise.
    public final String getScreenResolution() {
        int size[] = FileUtil.getScreenSize(context);
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            return size[0] + "x" +
                    size[1];
        } else {
            return size[1] + "x" + size[0];
        }
    }

    // Returns the string from a reflective telephony call named in StringTable2. "-1" stands for a
    // missing service, an empty answer or any failure.
    public final String getTelephonyValue() {
        try {
            Object obj = getSystemService("phone");
            if (obj == null) {
                return "-1";
            }

            String s = (String) Reflect.invoke(obj, StringTable2.get(12));
            if (TextUtils.isEmpty(s)) {
                s = "-1";
            }
            return s;
        } catch (Throwable e) {
            return "-1";
        }
    }

    /**
     * 需要READ_PHONE_STATE权限的电话信息
     *
     * @param flag 是否允许读取
     */
    public final String getProtectedTelephonyValue(boolean flag) {
        // Returns "-1" when flag is false, the permission is missing, there is no phone service,
        // or the call fails. A null answer from the call itself is passed through as null.
        try {
            if (!flag || !hasPermission("android.permission.READ_PHONE_STATE")) {
                return "-1";
            }
            Object obj = getSystemService("phone");
            if (obj == null) {
                return "-1";
            }

            return (String) Reflect.invoke(obj, StringTable2.get(13));
        } catch (Throwable e) {
            return "-1";
        }
    }

    /**
     * 获取应用签名
     *
     * @param packageName 包名
     */
    public final String getAppSignature(String packageName) {
        // Returns the hex form of the first signing certificate of the package. An unknown
        // package, or a missing or empty signature array, ends in the catch and gives null.
        try {
            PackageInfo packageInfo = context
                    .getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] arrayOfSignature = packageInfo.signatures;
            return Crypto.toHex(arrayOfSignature[0].toByteArray());
        } catch (Exception ignored) {
            return null;
        }
    }

    // Wraps Context.getSystemService so that a lookup which throws gives null; callers treat null
    // as the service being unavailable.
    public final Object getSystemService(String s) {
        try {
            return context.getSystemService(s);
        } catch (Throwable e) {
            return null;
        }
    }

    // Needs ACCESS_NETWORK_STATE. Without it, without a connectivity service, or with no active or
    // no available network, the answer is "none". The handled codes match the ConnectivityManager
    // TYPE_ constants, and others come back as their number, so 17 gives "17".
    public final String getNetworkType() {
        try {
            if (!hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                return "none";
            }
            Object obj = getSystemService("connectivity");
            if (obj == null) {
                return "none";
            }

            NetworkInfo networkinfo = ((ConnectivityManager) obj)
                    .getActiveNetworkInfo();
            if (null != networkinfo && networkinfo.isAvailable()) {
                String s;
                switch (networkinfo.getType()) {
                    case 1: // '\001'
                        s = "wifi";
                        break;

                    // Mobile data is graded by the telephony network type. 4G is tested before 3G,
                    // and anything matching neither is reported as "2G", including an unknown
                    // type.
                    case 0: // '\0'
                        if (is4GNetwork()) {
                            s = "4G";
                        } else if (is3GNetwork()) {
                            s = "3G";
                        } else {
                            s = "2G";
                        }
                        break;

                    case 7: // '\007'
                        s = "bluetooth";
                        break;

                    case 6: // '\006'
                        s = "wimax";
                        break;

                    case 9: // '\t'
                        s = "ethernet";
                        break;

                    case 8: // '\b'
                        s = "dummy";
                        break;

                    default:
                        s = String.valueOf(networkinfo.getType());
                        break;
                }
                return s;
            }
        } catch (Throwable ignored) {
            return "none";
        }
        return "none";
    }

    // Lowercases getNetworkType and folds it to a short label, so "4G" becomes "4g". Other values
    // such as "ethernet" or "17" pass through unchanged.
    public final String getNetworkTypeSimple() {
        try {
            String s = getNetworkType().toLowerCase();
            if (TextUtils.isEmpty(s) || "none".equals(s)) {
                return "none";
            }
            if (s.startsWith("wifi")) {
                return "wifi";
            }
            if (s.startsWith("4g")) {
                return "4g";
            }
            if (s.startsWith("3g")) {
                return "3g";
            }
            if (s.startsWith("2g")) {
                return "2g";
            }
            if (s.startsWith("bluetooth")) {
                return "bluetooth";
            } else {
                return s;
            }
        } catch (Throwable e) {
            return "none";
        }
    }

    // Reads the telephony network type by reflection. Comparing the Integer with int constants
    // unboxes it, so a null answer throws and is caught as false.
    private boolean is4GNetwork() {
        Object tm = getSystemService("phone");
        if (tm == null) {
            return false;
        }
        try {
            Integer integer = (Integer) Reflect.invoke(tm, "getNetworkType");
            // LTE with carrier aggregation and NR have no label of their own here and count as 4G.
            return integer == TelephonyManager.NETWORK_TYPE_LTE || integer == 19/*NETWORK_TYPE_LTE_CA*/
                    || integer == TelephonyManager.NETWORK_TYPE_NR;
        } catch (Throwable ignored) {
            return false;
        }
    }

    // The switch unboxes the Integer, so a null answer also lands in the catch and gives false.
    // Types not listed count as not 3G.
    private boolean is3GNetwork() {
        Object tm = getSystemService("phone");
        if (tm != null) {
            try {
                Integer integer = (Integer) Reflect.invoke(tm, "getNetworkType");
                switch (integer) {
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    default:
                        return false;
                }
            } catch (Throwable e) {
                return false;
            }
        }
        return false;
    }

    // Guarded by LOCK so concurrent first calls agree on one value. Returns the cached id, else
    // the char[] stored in .mdk, else a new random UUID written there. If the write fails, the new
    // id is still cached for this process, but the file stays without it.
    public final String getUuid() {
        synchronized (LOCK) {
            if (!TextUtils.isEmpty(uuid)) {
                return uuid;
            }
            String s = null;
            File file = FileUtil.getFile(context, ".mdk");
            if (file.exists()) {
                FileInputStream fileinputstream2 = null;
                try {
                    fileinputstream2 = new FileInputStream(file);
                    ObjectInputStream objectinputstream2 = new ObjectInputStream(fileinputstream2);
                    Object obj2 = objectinputstream2.readObject();
                    if (obj2 != null && (obj2 instanceof char[])) {
                        s = String.valueOf((char[]) obj2);
                    }
                    objectinputstream2.close();
                } catch (Throwable ignored) {
                } finally {
                    FileUtil.closeQuietly(fileinputstream2);
                }
                // An empty or unreadable file is treated like a missing one and overwritten with a
                // fresh id.
                if (!TextUtils.isEmpty(s)) {
                    uuid = s;
                    return uuid;
                }
            }
            try {
                s = UUID.randomUUID().toString();
                FileOutputStream fileoutputstream1 = new FileOutputStream(file);
                ObjectOutputStream objectoutputstream1 = new ObjectOutputStream(fileoutputstream1);
                objectoutputstream1.writeObject(
                        s.toCharArray());
                objectoutputstream1.flush();
                objectoutputstream1.close();
            } catch (Throwable ignored) {
            }
            uuid = s;
            return uuid;
        }
    }

    public final String getPackageName() {
        return context.getPackageName();
    }

    // From API 28 the long version code is cast to int, keeping only its low 32 bits. Any failure
    // gives 0.
    public final int getVersionCode() {
        PackageManager packagemanager;

        try {
            packagemanager = context.getPackageManager();
            PackageInfo packageinfo = packagemanager.getPackageInfo(context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return (int) packageinfo.getLongVersionCode();
            } else {
                return packageinfo.versionCode;
            }
        } catch (Throwable e) {
            return 0;
        }
    }

    // Failure falls back to "1.0". A package with no versionName set returns null.
    public final String getVersionName() {
        PackageManager packagemanager;

        try {
            packagemanager = context.getPackageManager();
            PackageInfo packageinfo = packagemanager.getPackageInfo(context.getPackageName(), 0);
            return packageinfo.versionName;
        } catch (Throwable ignored) {
            return "1.0";
        }
    }

    // From API 23, calls Context.checkSelfPermission by reflection and treats a null answer or a
    // failure as denied (-1). Earlier versions ask PackageManager.checkPermission for this
    // package. Only PERMISSION_GRANTED counts.
    private boolean hasPermission(String s) {
        int i;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Integer integer = (Integer) Reflect.invoke(context, "checkSelfPermission"
                        , new Object[]{s});
                if (null != integer) {
                    i = integer;
                } else {
                    i = -1;
                }
            } catch (Throwable throwable) {
                i = -1;
            }
        } else {
            PackageManager packagemanager1 = context.getPackageManager();
            i = packagemanager1.checkPermission(s, context
                    .getPackageName());
        }
        if (i == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    // Answers true unless the process list shows this app's process as cached. An empty list, no
    // matching process, or an error all count as foreground.
    public final boolean isAppInForeground() {
        if (!isAppCached(context)) {
            return true;
        } else {
            return false;
        }
    }

    // Scans running processes for one named exactly like the package and decides on the first
    // match: true only when its importance is IMPORTANCE_CACHED.
    private static boolean isAppCached(Context context1) {
        List list;
        try {
            ActivityManager activitymanager = (ActivityManager) context1.getApplicationContext()
                    .getSystemService("activity");
            if ((list = activitymanager.getRunningAppProcesses()) == null || list.isEmpty()) {
                return false;
            }
            String s = context1.getPackageName();

            for (Iterator iterator = list.iterator();
                 iterator.hasNext(); ) {
                android.app.ActivityManager.RunningAppProcessInfo runningappprocessinfo = (android
                        .app.ActivityManager.RunningAppProcessInfo) iterator.next();
                if (!runningappprocessinfo.processName.equals(s)) {
                    continue;
                }
                if (runningappprocessinfo.importance
                        == ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED) {
                    return true;
                } else {
                    return false;
                }
            }

        } catch (Throwable e) {
            return false;
        }
        return false;
    }

    /**
     * 检查外部存储是否可写
     */
    public final boolean isExternalStorageWritable() {
        // Writable means WRITE_EXTERNAL_STORAGE is granted and the state is "mounted". A read-only
        // mount reports "mounted_ro" and gives false.
        try {
            if (hasPermission("android.permission.WRITE_EXTERNAL_STORAGE") && "mounted".
                    equals(Environment.getExternalStorageState())) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 获取外部存储路径，兼容Android 10+存储权限变化
     */
    public final String getExternalStoragePath() {
        // From API 29, for apps targeting 29 or later, returns the app-specific external files
        // directory; otherwise returns the shared external storage root. If getExternalFilesDir
        // yields null, the dereference throws and the result is null.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context
                    .getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
                return context.getExternalFilesDir(null).getAbsolutePath();
            }
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } catch (Throwable ignored) {
        }
        return null;
    }

    @SuppressLint("HardwareIds")
    public final String getAndroidId(boolean flag) {
        // Returns the Settings.Secure ANDROID_ID only when flag is set. Otherwise, or on failure,
        // returns null.
        try {
            if (!flag) {
                return null;
            }
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Throwable throwable) {
            return null;
        }
    }

    // Reads the advertising ID from Google Play services over a raw Binder call. It refuses the
    // main thread by throwing, and that Throwable, like any failure outside the inner try, reaches
    // the caller unchecked through rethrow. A cached non-empty id is returned without binding.
    public final String getAdvertisingId(boolean flag) {
        try {
            if (!flag) {
                return null;
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new Throwable("Do not call this function from the main thread !");
            }
            if (!TextUtils.isEmpty(adId)) {
                return adId;
            }
            Intent intent = new Intent();
            intent.setAction("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");
            // getBinder on the connection supplies the service binder after bindService. A null
            // binder means nothing was obtained, and the still-empty cache is returned.
            AdServiceConnection adserviceconnection = new AdServiceConnection(this, (byte) 0);
            try {
                context.bindService(intent, adserviceconnection, Context.BIND_AUTO_CREATE);
                IBinder ibinder = adserviceconnection.getBinder();
                if (ibinder == null) {
                    return adId;
                }
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                // Sends transaction code 1 on the named interface. readException raises a remote
                // error, which the inner catch turns into returning the cached value; otherwise
                // the reply's first string is the id.
                parcel.writeInterfaceToken(
                        "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                ibinder.transact(1, parcel, parcel1, 0);
                parcel1.readException();
                adId = parcel1.readString();
                parcel1.recycle();
                parcel.recycle();
                return adId;
            } catch (Throwable th) {
                return adId;
            } finally {
                // The service is unbound whether the call succeeded, failed, or got no binder.
                context.unbindService(adserviceconnection);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // A reflective subscriber-id call named in StringTable2 is used only with flag and
    // READ_PHONE_STATE. An answer shorter than 15 characters, or none, is replaced by the first
    // property value if that one is at least 15 long. Empty results return null.
    public final String getImsi(boolean flag) {
        String s = null;
        String ss[];
        if (flag) {
            Object obj = getSystemService("phone");
            if (obj == null) {
                return null;
            }
            try {
                if (hasPermission("android.permission.READ_PHONE_STATE")) {
                    s = (String) Reflect.invoke(obj, StringTable2.get(14));
                }
            } catch (Throwable e2) {
            }
        }
        if (s == null || s.length() < 15) {
            ss = getImsiArray();
            if (ss != null && ss.length > 0 && ss[0].length() >= 15) {
                s = ss[0];
            }
        }
        if (TextUtils.isEmpty(s)) {
            return null;
        } else {
            return s;
        }
    }

    // Splits the gsm.sim.operator.imsi property on commas and keeps the non-empty, distinct pieces
    // in order, so "a,,b,a" gives [a, b]. Nothing found returns null.
    public final String[] getImsiArray() {
        try {
            String s = getSystemProperty("gsm.sim.operator.imsi");
            ArrayList<String> arraylist = new ArrayList<String>();
            String parts[] = s.split(",");
            int count = parts.length;
            for (int index = 0; index < count; index++) {
                String s1 = parts[index];
                if (!TextUtils.isEmpty(s1) &&
                        !arraylist.contains(s1)) {
                    arraylist.add(s1);
                }
            }

            if (arraylist.size() > 0) {
                return arraylist.toArray(new String[arraylist.size()]);
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * 获取UI模式名称（如车机、电视等）
     */
    public final String getUiModeName() {
        // Codes 1 to 7 match the Configuration UI_MODE_TYPE constants. A code of 0, any other
        // code, a missing service, or an error give "UNDEFINED".
        try {
            Object obj = getSystemService("uimode");
            if (obj == null) {
                return "UNDEFINED";
            }
            switch (((UiModeManager) obj).getCurrentModeType()) {
                case 7:
                    return "VRHEADSET";

                case 6:
                    return "WATCH";

                case 5:
                    return "APPLIANCE";

                case 3:
                    return "CAR";

                case 1:
                    return "NORMAL";

                case 2:
                    return "DESK";

                case 4:
                    return "TELEVISION";
            }
        } catch (Throwable ignored) {
        }
        return "UNDEFINED";
    }

    // Runs the ObjectTransformer with a null input on the main thread and returns its result. On
    // the main thread it runs directly, because waiting there for a posted task would block the
    // very thread that must run it.
    public static Object callOnMainThread() {
        Transformer transformer = new ObjectTransformer();
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            return transformer.transform(null);
        }
        Object lock = new Object();
        Object result[] = new Object[1];
        // The lock is held while posting, so the posted task cannot enter a block on the same lock
        // until wait() releases it. An interrupt ends the wait early and returns whatever
        // result[0] holds.
        synchronized (lock) {
            MainHandler.post(0, new MainThreadCall(lock, result,
                    transformer));
            try {
                lock.wait();
            } catch (Throwable ignored) {
            }
        }
        return result[0];
    }

    // Always returns entries for "sdcard" and "data", each with available, free and total set to
    // -1 until a StatFs for that path is obtained. A path whose lookup fails keeps its -1 values.
    public final HashMap getStorageInfo() {
        HashMap hashmap = new HashMap();
        String dirs[] = new String[2];
        dirs[0] = "sdcard";
        dirs[1] = "data";
        for (int i = 0, n = dirs.length; i < n; i++) {
            String key = dirs[i];
            HashMap defaults = new HashMap();
            defaults.put("available", Long.valueOf(-1L));
            defaults.put("free", Long.valueOf(-1L));
            defaults.put("total", Long.valueOf(-1L));
            hashmap.put(key, defaults);
        }

        HashMap hashmap1 = new HashMap();
        try {
            String s = getExternalStoragePath();
            if (null != s) {
                hashmap1.put("sdcard", new StatFs(s));
            }
        } catch (Throwable ignored) {
        }
        try {
            File file = Environment.getDataDirectory();
            if (null != file) {
                hashmap1.put("data", new StatFs(file.getPath()));
            }
        } catch (Throwable ignored) {
        }
        for (Iterator iterator = hashmap1.entrySet()
                .iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();

            StatFs statfs = (StatFs) entry.getValue();
            long available = 0L;
            long total;
            long free;
            // Up to API 18, the int getters are widened before multiplying so large volumes do not
            // overflow. For example, 2,000,000 blocks of 4096 bytes is 8,192,000,000 bytes, beyond
            // int range. Later versions use the long getters.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                available = (long) statfs.getAvailableBlocks() * (long) statfs.getBlockSize();
                free = (long) statfs.getFreeBlocks() * (long) statfs.getBlockSize();
                total = (long) statfs.getBlockCount() * (long) statfs.getBlockSize();
            } else {
                available = Long.valueOf(statfs.getAvailableBlocksLong() * statfs.getBlockSizeLong())
                        .longValue();
                free = Long.valueOf(statfs.getFreeBlocksLong() * statfs.getBlockSizeLong()).longValue();
                total = Long.valueOf(statfs.getBlockCountLong() * statfs.getBlockSizeLong()).longValue
                        ();
            }
            HashMap values = (HashMap) hashmap.get(entry.getKey());
            values.put("available", available);
            values.put("free", free);
            values.put("total", total);
        }

        return hashmap;
    }

    /**
     * 获取内存信息（可用内存、总内存、是否低内存等）
     */
    public final HashMap getMemoryInfo() {
        // All four keys start at -1, so a failed lookup still returns a complete map. isLow
        // becomes 1 or 0, and total stays -1 below API 16.
        HashMap map = new HashMap();
        map.put("available", -1L);
        map.put("total", -1L);
        map.put("isLow", -1L);
        map.put("threshold", -1L);

        try {
            Object am = getSystemService("activity");
            ActivityManager.MemoryInfo meminfo = new ActivityManager.MemoryInfo();
            // getMemoryInfo fills meminfo in place. If the call fails, for example with no
            // activity service, the catch leaves every -1 default untouched.
            Reflect.invoke(am, "getMemoryInfo", meminfo);
            map.put("available", meminfo.availMem);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                map.put("total", meminfo.totalMem);
            }
            map.put("isLow", meminfo.lowMemory ? 1L : 0L);
            map.put("threshold", meminfo.threshold);
        } catch (Throwable ignored) {
        }

        return map;
    }

    // Returns the first non-empty of three vendor-specific build properties, then the generic
    // ro.build.display.id. Because getSystemProperty yields "" for missing keys, the result is ""
    // rather than null when none is set.
    public final String getRomVersion() {
        //系统的显示名称
        String name = getSystemProperty("ro.vivo.os.build.display.id");
        if (TextUtils.isEmpty(name)) {
            //华为鸿蒙
            name = getSystemProperty("ro.build.version.emui");
        }
        if (TextUtils.isEmpty(name)) {
            //小米
            name = getSystemProperty("ro.miui.ui.version.name");
        }
        if (TextUtils.isEmpty(name)) {
            //系统的显示名称
            name = getSystemProperty("ro.build.display.id");
        }
        return name;
    }

    /**
     * 获取SIM卡信息
     */
    public final HashMap getSimInfo(boolean flag, boolean useSubscription) {
        // Collects telephony fields by reflection into a map whose keys and method names come from
        // StringTable2; each value is null when its call fails. Three entries (four from API 23)
        // need no permission check, and the rest are added only with READ_PHONE_STATE.
        if (!flag) {
            return null;
        }
        try {
            Object obj = getSystemService("phone");
            if (obj == null) {
                return null;
            }
            HashMap hashmap = new HashMap();
            hashmap.put(
                    StringTable2.get(18)
                    , invokeSafely(obj, StringTable2.get(19)));
            hashmap.put(
                    StringTable2.get(20)
                    , invokeSafely(obj, StringTable2.get(21)));
            hashmap.put(
                    StringTable2.get(22)
                    , invokeSafely(obj, StringTable2.get(23)));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hashmap.put(StringTable2.get(24), invokeSafely(obj, StringTable2.get(14)));
            }
            if (!hasPermission("android.permission.READ_PHONE_STATE")) {
                return hashmap;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                hashmap.put(StringTable2.get(26)
                        , invokeSafely(obj, StringTable2.get(27)));
                hashmap.put(
                        StringTable2.get(28)
                        , invokeSafely(obj, StringTable2.get(29)));
            } else {
                hashmap.put(
                        StringTable2.get(31)
                        , invokeSafely(obj, StringTable2.get(30)));
            }
            hashmap.put(StringTable2.get(32), invokeSafely(obj, StringTable2.get(14)));
            hashmap.put(StringTable2.get(33), invokeSafely(obj, StringTable2.get(34)));
            hashmap.put(StringTable2.get(35), invokeSafely(obj, StringTable2.get(13)));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                hashmap.put(StringTable2.get(36), invokeSafely(obj, StringTable2.get(37)));
            }
            // From API 22 a subscription service is queried too, and one item map is built for
            // each element of the list it returns. A null list leaves that key out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                Object subscriptionService = getSystemService(StringTable2.get(50));
                hashmap.put(StringTable2.get(38), invokeSafely(subscriptionService, StringTable2.get(39)));
                List list = (List) invokeSafely(subscriptionService, StringTable2.get(40));
                if (list != null) {
                    int count = list.size();
                    ArrayList list1 = new ArrayList();
                    for (int index = 0; index < count; index++) {
                        Object item = list.get(index);
                        HashMap itemMap = new HashMap();
                        // Two integer ids are read from each item. The second is passed to some
                        // per-item telephony calls and the first to others. If either read returns
                        // null, the unboxing throws and the whole method returns null.
                        int firstId = ((Integer) invokeSafely(item, StringTable2.get(41)))
                                .intValue();
                        itemMap.put(StringTable2.get(42),
                                invokeSafely(item, StringTable2.get(43)));
                        itemMap.put(StringTable2.get(46),
                                invokeSafely(item, StringTable2.get(47)));
                        int secondId = ((Integer) invokeSafely(item, StringTable2.get(48))).intValue();

                        itemMap.put(StringTable2.get(51),
                                invokeSafely(obj, StringTable2.get(52), Integer.valueOf(secondId)));
                        // The per-item call variant follows the API level: two calls with the id
                        // from API 26, one call with the id on 23 to 25, and the no-argument form
                        // before that.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            itemMap.put(StringTable2.get(31),
                                    invokeSafely(obj, StringTable2.get(27), Integer.valueOf(secondId)));
                            itemMap.put(
                                    StringTable2.get(28)
                                    , invokeSafely(obj, StringTable2.get(29), Integer.valueOf(secondId)));
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            itemMap.put(StringTable2.get(31),
                                    invokeSafely(obj, StringTable2.get(30), Integer.valueOf(secondId)));
                        } else {
                            itemMap.put(StringTable2.get(31),
                                    invokeSafely(obj, StringTable2.get(30)));
                        }
                        itemMap.put(StringTable2.get(32),
                                invokeSafely(obj, StringTable2.get(14), Integer.valueOf(firstId)));
                        itemMap.put(StringTable2.get(35),
                                invokeSafely(obj, StringTable2.get(13), Integer.valueOf(firstId)));
                        list1.add(itemMap);
                    }
                    hashmap.put(StringTable2.get(49), list1);
                }
            }
            return hashmap;
        } catch (Throwable e) {
            return null;
        }
    }

    // Reflective call that turns any failure into null, so map building can continue past a
    // missing method.
    private static Object invokeSafely(Object obj, String s, Object... args) {
        try {
            return Reflect.invoke(obj, s, args);
        } catch (Throwable throwable) {
            return null;
        }
    }

    // getPackageInfo throws for an unknown package, which ends in false.
    public final boolean isPackageInstalled(String s) {
        try {
            PackageManager packagemanager = context.getPackageManager();
            if (packagemanager.getPackageInfo(s, 0) != null) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    // Parses the string as a URI and sets it as intent data with no action. Returns the package of
    // the activity that PackageManager would pick among default-category matches. No match gives
    // null.
    public final String getResolvedPackage(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        Intent intent = new Intent();
        intent.setData(Uri.parse(s));
        PackageManager packagemanager = context.getPackageManager();
        ResolveInfo resolveinfo = packagemanager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveinfo == null) {
            return null;
        }
        if (resolveinfo.activityInfo == null) {
            return null;
        }
        return resolveinfo.activityInfo.packageName;
    }

    // Like getResolvedPackage, but lists each matching activity's package once, in query order, so
    // two activities from one package give a single entry. No match gives null, and matches that
    // all lack package info give an empty list.
    public final List getResolvedPackages(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        Intent intent = new Intent();
        intent.setData(Uri.parse(s));
        PackageManager packagemanager = context.getPackageManager();
        List list = packagemanager.queryIntentActivities(intent, 0);
        if (list == null || list.isEmpty()) {
            return null;
        }
        ArrayList arraylist = new ArrayList();
        for (Iterator iterator1 = list.iterator();
             iterator1.hasNext();
                ) {
            ResolveInfo resolveinfo = (ResolveInfo) iterator1.next();
            if (resolveinfo.activityInfo != null && resolveinfo.activityInfo.packageName != null
                    && !arraylist.contains(resolveinfo.activityInfo.packageName)) {
                arraylist.add(resolveinfo.activityInfo.packageName);
            }
        }
        return arraylist;
    }

    /**
     * 是否平板设备
     */
    public final boolean isTablet() {
        // The masked size value is compared with >= against SCREENLAYOUT_SIZE_LARGE, so both the
        // large and xlarge buckets count.
        boolean largeLayout =
                (context.getResources().getConfiguration().screenLayout & Configuration
                        .SCREENLAYOUT_SIZE_MASK)
                        >=
                        Configuration.SCREENLAYOUT_SIZE_LARGE;
        return largeLayout;
    }

    // Runs checks in order and stops at the first that fires: a package from StringTable2 being
    // installed, a StringTable2 name in the current stack trace, classes loaded and instantiated
    // through the system class loader, and finally a text match in this process's
    // /proc/<pid>/maps.
    public final boolean isEmulator() {
        try {
            PackageManager packagemanager = context.getPackageManager();
            PackageInfo packageinfo = packagemanager
                    .getPackageInfo(StringTable2.get(53), 0);

            if (packageinfo != null) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        try {
            // The exception is thrown only to obtain the current call stack for inspection.
            throw new Exception("test");
        } catch (Throwable throwable) {
            StackTraceElement stackTrace[] = throwable
                    .getStackTrace();
            for (int i = 0, j = stackTrace.length; i < j; i++) {
                if (stackTrace[i].getClassName().contains(StringTable2.get(54))) {
                    return true;
                }
            }
            try {
                // If the first class loads and instantiates, the second is tried. Instantiating
                // it, or an InstantiationException or IllegalAccessException, returns true, while
                // errors such as ClassNotFoundException reach the outer Throwable catch. For the
                // first class, those two exceptions also return true, and any other failure leads
                // to the maps scan.
                ClassLoader.getSystemClassLoader().loadClass(StringTable2.get(55)).newInstance();
                try {
                    ClassLoader.getSystemClassLoader().loadClass(StringTable2.get(54)).newInstance();
                    return true;
                } catch (InstantiationException e) {
                    return true;
                } catch (IllegalAccessException e) {
                }
                return true;
            } catch (InstantiationException e) {
                return true;
            } catch (IllegalAccessException e) {
                return true;
            } catch (Throwable e) {
                try {
                    // Reads the maps file line by line, lowercased, and stops at the first line
                    // containing the StringTable2 marker. An unreadable file gives false.
                    BufferedReader bufferedreader = new BufferedReader(new FileReader((new
                            StringBuilder(
                            "/proc/")).append(android.os.Process.myPid()).append("/maps").toString()));

                    boolean found = false;
                    String s;
                    while ((s = bufferedreader.readLine()) != null && !found) {
                        String s1 = s.toLowerCase();
                        found = s1.contains(StringTable2.get(56));
                    }
                    bufferedreader.close();
                    return found;
                } catch (Throwable throwable1) {
                    return false;
                }
            }
        }
    }

    // True when either ADB or the developer settings flag is switched on in Settings.Secure.
    public final boolean isDeveloperOptionsEnabled(int i) {
        boolean flag;
        if (!isAdbEnabled() &&
                !isDevelopmentSettingsEnabled()) {
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 检查ADB是否启用
     */
    private boolean isAdbEnabled() {
        // Reads adb_enabled with a default of 0, so a missing setting or a read failure gives
        // false.
        try {
            boolean flag;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (Settings.Secure.getInt(context.getContentResolver(), "adb_enabled", 0)
                        > 0) {
                    flag = true;
                } else {
                    flag = false;
                }
                return flag;
            }
            if (Settings.Secure.getInt(context.getContentResolver(), "adb_enabled", 0) > 0) {
                flag = true;
            } else {
                flag = false;
            }
            return flag;
        } catch (Throwable throwable) {
            return false;
        }
    }

    private boolean isDevelopmentSettingsEnabled() {
        // Reads development_settings_enabled the same way, and any positive value counts as on.
        try {
            boolean flag;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (Settings.Secure.getInt(context.getContentResolver(),
                        "development_settings_enabled",
                        0)
                        > 0) {
                    flag = true;
                } else {
                    flag = false;
                }
                return flag;
            }
            if (Settings.Secure.getInt(context.getContentResolver(),
                    "development_settings_enabled",
                    0)
                    > 0) {
                flag = true;
            } else {
                flag = false;
            }
            return flag;
        } catch (Throwable throwable) {
            return false;
        }
    }

    /**
     * 检查USB是否已插入
     */
    public final boolean isUsbPlugged() {
        // Registering a null receiver returns the last sticky BATTERY_CHANGED intent without
        // registering anything. Only USB charging counts, so AC or wireless charging gives false,
        // and a null intent throws and ends in false.
        try {
            Intent intent = context
                    .registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            int plugged = intent.getIntExtra("plugged", -1);
            return plugged == BatteryManager.BATTERY_PLUGGED_USB; // USB 充电
        } catch (Throwable ignored) {
        }
        return false;
    }

    // 以非受检方式重新抛出任意异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to a type variable is unchecked and erased, so a checked exception passes
        // through without being declared. The RuntimeException return type lets callers write
        // throw rethrow(t) to satisfy the compiler, though the method never returns normally.
        throw (T) thrown;
    }

}
