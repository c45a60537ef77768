/*
 * Hides how the player learns the user agent, the connection type and the DNS servers behind one
 * interface, so a host can register its own client on PlayerManager. DEFAULT implements it with
 * Android system services reached through the PlayerManager context. Connection types are coded 0
 * for none, 1 for any non-wifi link and 2 for wifi. getNetworkTypeName refines type 1 from the
 * telephony network type, and the DNS lookup reads DHCP data only on wifi.
 */
package com.sina.weibo.player.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.sina.weibo.player.PlayerManager;
import com.sina.weibo.player.utils.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;

public interface NetworkEnv {

    NetworkEnv DEFAULT = new NetworkEnv() {
        @Override
        public String getUserAgent() {
            // The agent is built as MANUFACTURER-MODEL, then a fixed app token, then the app's
            // versionName with each run of whitespace turned into "_", then "android", then
            // "android" plus the OS release, joined by double underscores. If the package lookup
            // throws, the error is logged and "unknown" takes the version's place.
            StringBuilder builder = new StringBuilder();
            builder.append(Build.MANUFACTURER);
            builder.append("-").append(Build.MODEL).append("__");
            builder.append("weibo").append("__");
            try {
                Context context = PlayerManager.getInstance().getContext();
                String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                builder.append(version.replaceAll("\\s+", "_"));
            } catch (Exception e) {
                Logger.logError(NetUtils2.class.getSimpleName(), e);
                builder.append("unknown");
            }
            builder.append("__").append("android");
            builder.append("__android").append(Build.VERSION.RELEASE);
            return builder.toString();
        }

        @Override
        public int getNetworkType() {
            // Type 0 covers both no active network and an active network that reports itself as
            // unavailable.
            int type = 0;
            NetworkInfo info = getActiveNetwork();
            if (info != null && info.isAvailable()) {
                int ti = info.getType();
                // wifi is reported as type 2, every other available connection as type 1
                if (ti == ConnectivityManager.TYPE_WIFI) {
                    type = 2;
                } else {
                    type = 1;
                }
            }
            return type;
        }

        @Override
        public String getNetworkTypeName() {
            String typeName = "N/A";
            // Type 0 keeps "N/A", 2 gives "wifi", and 1 is refined to 2g, 3g, 4g or "unknown" from
            // the telephony network type. Any other code also gives "unknown".
            int network = getNetworkType();
            switch (network) {
                case 0:
                    break;
                case 2:
                    typeName = "wifi";
                    break;
                case 1:
                    TelephonyManager teleMan = (TelephonyManager) PlayerManager.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
                    switch (teleMan.getNetworkType()) {
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            typeName = "2g";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            typeName = "3g";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            typeName = "4g";
                            break;
                        default:
                            typeName = "unknown";
                            break;
                    }
                    break;
                default:
                    typeName = "unknown";
                    break;
            }
            return typeName;
        }

        @Override
        public String getDnsServers() {
            String servers = "";
            // The type is fetched through NetUtils2 and not from this object, so a registered
            // client decides whether wifi is on. Every non-wifi answer yields an empty string.
            int netType = NetUtils2.getNetworkType();
            if (netType == 2) {
                WifiManager wifiManager = (WifiManager) PlayerManager.getInstance().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                DhcpInfo di = wifiManager.getDhcpInfo();
                String dns1 = ipToString(di.dns1), dns2 = ipToString(di.dns2);
                // The two DHCP DNS slots are joined with a comma, and an unset slot comes out as
                // 0.0.0.0.
                servers = dns1 + "," + dns2;
            }
            return servers;
        }
        private String ipToString(int ip) {
            // DhcpInfo keeps the first octet in the lowest byte, so the bytes are taken from low
            // to high. For example, 0x0101A8C0 becomes C0 A8 01 01, which prints as 192.168.1.1.
            byte[] addr = new byte[]{(byte) (ip & 0xff), (byte) ((ip >> 8) & 0xff), (byte) ((ip >> 16) & 0xff), (byte) ((ip >> 24) & 0xff)};
            try {
                return InetAddress.getByAddress(addr).getHostAddress();
            } catch (UnknownHostException e) {}
            return "";
        }

        private NetworkInfo getActiveNetwork() {
            Context ctx = PlayerManager.getInstance().getContext();
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null manager or a missing permission is caught and treated as no active network,
            // so getNetworkType then reports 0.
            try {
                return cm.getActiveNetworkInfo();
            } catch (NullPointerException | SecurityException e) {}
            return null;
        }
    };

    String getUserAgent();

    int getNetworkType();

    String getNetworkTypeName();

    String getDnsServers();
}
