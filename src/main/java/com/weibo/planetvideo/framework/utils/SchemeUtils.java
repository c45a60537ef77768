package com.weibo.planetvideo.framework.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.weibo.planetvideo.framework.R;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.route.Router;

import java.net.URISyntaxException;

/**
 * Helpers that classify activities by their exact class name and route scheme strings to the
 * in-app router, the dialer or the system.
 */
public class SchemeUtils {

    public static Uri buildSchemeUri(String path) {
        return Uri.parse("wbplanet://" + path);
    }

    public static boolean isSplashOrCommonActivity(Activity activity) {

        if (activity == null) {
            return false;
        }

        // The match is on the exact fully qualified name, so subclasses never match, and renaming
        // or moving a listed class changes the result.
        String strActivityName = activity.getClass().getName();

        if ("com.weibo.planetvideo.system.SplashActivity".equals(strActivityName)) {
            return true;
        }

        if ("com.weibo.planetvideo.system.CommonActivity".equals(strActivityName)) {
            return true;
        }

        return false;
    }

    public static boolean isSchemeEntryActivity(Activity activity) {
        if (activity == null) {
            return false;
        }

        String strActivityName = activity.getClass().getName();

        if ("com.weibo.planetvideo.system.SchemeDispatchActivity".equals(strActivityName)) {
            return true;
        }

        if ("com.weibo.planetvideo.wxapi.WXEntryActivity".equals(strActivityName)) {
            return true;
        }

        if ("com.weibo.planetvideo.account.WBAuthActivity".equals(strActivityName)) {
            return true;
        }

        if ("com.weibo.planetvideo.framework.permission.AppCompatActivity".equals(strActivityName)) {
            return true;
        }

        return false;
    }

    public static boolean isSchemeDispatchActivity(Activity activity) {
        if (activity == null) {
            return false;
        }

        String strActivityName = activity.getClass().getName();

        if ("com.weibo.planetvideo.system.SchemeDispatchActivity".equals(strActivityName)) {
            return true;
        }

        return false;
    }

    /**
     * 处理 URL Scheme
     * 1. 处理 WB Planet 相关 Scheme
     * 2. 处理 Sinaweibo 相关 Scheme
     * 3. 处理其他 Scheme
     *
     * @param mainActivity Main Activity
     * @param strScheme    Scheme URL
     * @return 是否成功处理
     */
    public static boolean dispatchScheme(Activity mainActivity, final String strScheme) {

        // 处理TelLink
        if (TelDialer.isTelLink(strScheme)) {
            // Tel links are checked first, so a "tel:" string never reaches the router or
            // startSchemeIntent.
            TelDialer.handleTelLink(strScheme, mainActivity);
            return true;
        }

        if (isSinaWeiboScheme(strScheme) || isWbPlanetScheme(strScheme)) {

            // The scheme counts as handled even when the activity is not a StatisticsContext and
            // nothing is opened.
            if (mainActivity instanceof StatisticsContext) {
                Router.getInstance().build(Uri.parse(strScheme)).navigate((StatisticsContext) mainActivity);
            }
            return true;
        }

        // 其他来源的Scheme
        return startSchemeIntent(mainActivity, strScheme);
    }

    public static boolean startSchemeIntent(Activity mainActivity, final String strScheme) {
        if (TextUtils.isEmpty(strScheme)) {
            return false;
        }

        try {
            // URI_INTENT_SCHEME also accepts "intent:" URIs with extras, not only plain URLs.
            Intent intent = Intent.parseUri(strScheme, Intent.URI_INTENT_SCHEME);
            // With BROWSABLE added and component and selector cleared, the intent resolves by
            // action and data only, to activities that accept browsable intents.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            // A request code of -1 means no result is expected.
            mainActivity.startActivityIfNeeded(intent, -1);
        } catch (URISyntaxException e) {
            // A parse failure or a missing handler returns false; a NullPointerException or
            // SecurityException still returns true.
            e.printStackTrace();
            return false;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return true;
        } catch (SecurityException e) {
            // ignored
        }
        return true;
    }

    public static boolean isLegalScheme(String strScheme, Context context) {
        String[] arrLocalLegal = context.getResources().getStringArray(R.array.legal_scheme_local);
        for (String legalScheme : arrLocalLegal) {
            if (!TextUtils.isEmpty(legalScheme.trim())) {
                if (strScheme.startsWith(legalScheme)) {
                    return true;
                }
            }
        }

        String strLegal = SharedPrefs.getDefaultInstance(context).getString(
                "legalScheme", "");
        String[] arrLegal = null;
        if (!TextUtils.isEmpty(strLegal)) {
            arrLegal = strLegal.split(",");
        }
        // An empty preference skips the second list; the local list has already been checked.
        if (arrLegal == null) {
            return false;
        }

        for (String legalScheme : arrLegal) {
            if (!TextUtils.isEmpty(legalScheme.trim())) {
                if (strScheme.startsWith(legalScheme) || legalScheme.equals(strScheme)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isSinaWeiboScheme(String strScheme) {
        if (strScheme == null) {
            return false;
        }

        Uri uri = Uri.parse(strScheme);
        if (uri == null) {
            return false;
        }

        return "sinaweibo".equalsIgnoreCase(uri.getScheme());
    }

    public static boolean isWbPlanetScheme(String strScheme) {
        if (strScheme == null) {
            return false;
        }

        Uri uri = Uri.parse(strScheme);
        if (uri == null) {
            return false;
        }

        return "wbplanet".equalsIgnoreCase(uri.getScheme());
    }

    /**
     * Tel Link Handler
     */
    public static class TelDialer {
        /**
         * 是否为Tel Link
         *
         * @param strUrl 待校验的URL
         * @return 是否为Tel Link
         */
        public static boolean isTelLink(String strUrl) {
            if (TextUtils.isEmpty(strUrl)) {
                return false;
            }

            // 不区分大小写
            return strUrl.toLowerCase().startsWith("tel:");
        }

        public static void handleTelLink(final String strTelLink, final Activity activity) {
            if (isTelLink(strTelLink) && activity != null) {
                int iSchemeTelLen = "tel:".length();
                int iLastIndexOfSlash = strTelLink.lastIndexOf("/");
                if (iLastIndexOfSlash + 1 != 0) {
                    iSchemeTelLen = iLastIndexOfSlash + 1;
                }

                String strPhoneText = strTelLink.substring(iSchemeTelLen, strTelLink.length());
                // Splits on a literal '|' and drops empty pieces: "123||456" gives ["123", "456"].
                String[] arrPhones = StringUtils.splitAndFilter(strPhoneText, "\\|", "");
                showDialChoices(activity, arrPhones);
            }
        }

        private static void showDialChoices(final Activity activity, final String[] arrPhonePayload) {
            if (arrPhonePayload == null) {
                return;
            }

            DialogUtils.DialogBuilder builder = DialogUtils.createChoiceDialog(activity,
                    new DialogUtils.OnItemClickListener() {
                        @Override
                        public void onItemClick(DialogUtils.ChoiceItem item, View view) {
                            // Items with empty text open nothing.
                            if (TextUtils.isEmpty(item.text)) {
                                return;
                            }

                            Uri telUri = Uri.parse("tel:" + item.text);
                            Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
                            activity.startActivity(intent);
                        }

                    });

            builder.setItems(arrPhonePayload);
            builder.show();
        }
    }

}
