/*
 * Developer settings page that wires switches and buttons to preferences, AB flags, the app config
 * and navigation. onCreateView looks up the views, seeds only the fragment hierarchy switch,
 * attaches listeners and fills in the static labels. onResume calls refreshViews, which reads each
 * switch's state back from SettingsPrefs or ABFacade and the host from AppConfig. Each toggle
 * writes straight to its store, so the next refresh shows the saved value. The config is fetched
 * from the registry each time it is needed rather than held in a field.
 */
package com.weibo.planetvideo.debug;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.videodetail.VideoDetailModeDialog;
import com.weibo.planetvideo.framework.abtest.ABFacade;
import com.weibo.planetvideo.framework.abtest.ABModeHolder;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.AppConfig;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.utils.DeviceUtils;
import com.weibo.planetvideo.framework.utils.SchemeUtils;
import com.weibo.planetvideo.framework.utils.SettingsPrefs;
import com.weibo.planetvideo.utils.channel.PageNavigator;

public class DevelopPresenter extends AbsPage {

    /**
     * These views are set in onCreateView and updated by refreshViews on each resume, so
     * onCreateView must run first.
     */
    private TextView hostText;
    private Switch nativeLogSwitch;
    private Switch debugInfoSwitch;
    private Switch bgPlaySwitch;
    private Switch adbLogSwitch;
    private Switch hierarchyDebugSwitch;

    public DevelopPresenter(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        ((TextView)findViewById(R.id.tvTitle)).setText("工程模式");
        findViewById(R.id.develop_ab_test).setOnClickListener(v -> onAbTestClick(v));

        hostText = (TextView) findViewById(R.id.develop_host);
        findViewById(R.id.imgBack).setOnClickListener(v -> onBackClick(v));
        findViewById(R.id.develop_host_wrapper).setOnClickListener(v -> onHostWrapperClick(v));

        findViewById(R.id.tvCrash).setOnClickListener(v -> onCrashClick(v));
        nativeLogSwitch = (Switch) findViewById(R.id.videoNtivePlayerLogSwitch);
        debugInfoSwitch = (Switch) findViewById(R.id.videoDebugInfoSwitch);
        debugInfoSwitch = (Switch) findViewById(R.id.videoDebugInfoSwitch);
        bgPlaySwitch = (Switch) findViewById(R.id.videobGgPlaySwitch);
        adbLogSwitch = (Switch) findViewById(R.id.adbLogSwitch);
        hierarchyDebugSwitch = (Switch) findViewById(R.id.switch_fragment_hierarchy_debug);
        // The hierarchy switch is seeded before its listener is attached, so this setChecked does
        // not write the preference back.
        boolean hierarchySwitch = SettingsPrefs.getBooleanPref("fragment_hierarchy_debug_switch", false);
        hierarchyDebugSwitch.setChecked(hierarchySwitch);
        hierarchyDebugSwitch.setOnCheckedChangeListener((compoundButton, checked) -> onHierarchyDebugToggled(compoundButton, checked));
        adbLogSwitch.setOnCheckedChangeListener((compoundButton, checked) -> onAdbLogToggled(compoundButton, checked));
        nativeLogSwitch.setOnCheckedChangeListener((compoundButton, checked) -> onNativeLogToggled(compoundButton, checked));
        debugInfoSwitch.setOnCheckedChangeListener((compoundButton, checked) -> onDebugMessageToggled(compoundButton, checked));
        bgPlaySwitch.setOnCheckedChangeListener((compoundButton, checked) -> onBgPlayToggled(compoundButton, checked));
        findViewById(R.id.develop_reset_host).setOnClickListener(v -> onResetHostClick(v));

        TextView videoDetailModeText = (TextView) findViewById(R.id.develop_video_detail);
        // The label shows the display name that the dialog's map holds for the locally stored
        // mode. A mode missing from the map gives null, and the label then reads null after the
        // prefix.
        String mode = ABModeHolder.getLocalMode();
        String modeName = VideoDetailModeDialog.modeNames.get(mode);
        videoDetailModeText.setText("视频页模式：" + modeName);
        videoDetailModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoDetailModeDialog videoDetailModeDialog = new VideoDetailModeDialog(getContext());
                videoDetailModeDialog.show();
            }
        });
        findViewById(R.id.btnInterests).setOnClickListener(v -> onInterestsClick(v));
        TextView versionView = (TextView) findViewById(R.id.tvVersion);
        // getAppVersionName declares NameNotFoundException; when it is thrown, the version label
        // keeps its layout text.
        try {
            versionView.setText("Verison: " + DeviceUtils.getAppVersionName(getContext()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppConfig config = getConfig();

        String from = config.getFrom();
        ((TextView)(findViewById(R.id.tvFrom))).setText("From: " + from);
        ((TextView)(findViewById(R.id.tvWm))).setText("Wm:" + config.getWm() + "," + "OldWm:" + config.getOldWm());
    }

    /**
     * This handler is bound to the develop_ab_test row and opens the search page with a null
     * argument.
     */
    private static void onAbTestClick(View v) {
        PageNavigator.openSearchPage(null);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Tapping the host row opens the topic page with a null argument.
     */
    private static void onHostWrapperClick(View v) {
        PageNavigator.openTopicPage(null);
    }

    private static void onCrashClick(View v) {
        // deliberate crash
        int a = 1 / 0;
    }

    /**
     * The preference is written first, so the choice is kept even when no activity is available to
     * apply it now.
     */
    private void onHierarchyDebugToggled(CompoundButton compoundButton, boolean checked) {
        SettingsPrefs.setBooleanPref("fragment_hierarchy_debug_switch", checked);
        StatisticsActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (checked) {
            activity.enableFragmentHierarchyDebug();
        } else {
            activity.disableFragmentHierarchyDebug();
        }
    }

    /**
     * Uses the same SettingsPrefs.keyLogSwitch key that refreshViews reads.
     */
    private static void onAdbLogToggled(CompoundButton compoundButton, boolean checked) {
        SettingsPrefs.setBooleanPref(SettingsPrefs.keyLogSwitch, checked);
    }

    /**
     * Each of the three player switches maps to one AB flag name. refreshViews must use the same
     * names, or the switch will not reflect the stored value.
     */
    private static void onNativeLogToggled(CompoundButton compoundButton, boolean checked) {
        ABFacade.setEnabled("player_native_log_enable", checked);
    }

    private static void onDebugMessageToggled(CompoundButton compoundButton, boolean checked) {
        ABFacade.setEnabled("player_debug_message_enable", checked);
    }

    private static void onBgPlayToggled(CompoundButton compoundButton, boolean checked) {
        ABFacade.setEnabled("player_bgplay_enable", checked);
    }

    /**
     * The default host is written into the config and also shown in the label at once, because
     * refreshViews runs only on resume.
     */
    private void onResetHostClick(View view) {
        AppConfig config = getConfig();
        config.setHost("https://video-service.example");
        hostText.setText("https://video-service.example");
    }

    private void onInterestsClick(View view) {
        Router.getInstance().build(SchemeUtils.buildSchemeUri("interests/category")).navigate(this);
    }

    /**
     * The registry's config at index 0 is cast to AppConfig, and the cast throws
     * ClassCastException if a different type is stored there.
     */
    private AppConfig getConfig() {
        return (AppConfig) AppCore.getInstance().getService(
                ConfigRegistry.class).getConfig(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshViews();
    }

    /**
     * Listeners are already attached when this runs, so setChecked may fire them. When that
     * happens, they write back the same value that was just read.
     */
    private void refreshViews() {
        AppConfig config = getConfig();
        hostText.setText(config.getHost());
        boolean nativeLogEnable = ABFacade.isEnabled("player_native_log_enable");
        nativeLogSwitch.setChecked(nativeLogEnable);
        boolean debugInfoEnable = ABFacade.isEnabled("player_debug_message_enable");
        debugInfoSwitch.setChecked(debugInfoEnable);
        bgPlaySwitch.setChecked(ABFacade.isEnabled("player_bgplay_enable"));
        boolean adbLogEnable = SettingsPrefs.getBooleanPref(SettingsPrefs.keyLogSwitch, false);
        adbLogSwitch.setChecked(adbLogEnable);
        boolean hierarchySwitch = SettingsPrefs.getBooleanPref("fragment_hierarchy_debug_switch", false);
        hierarchyDebugSwitch.setChecked(hierarchySwitch);
    }


    @Override
    protected int getContentView() {
        return R.layout.fragment_develop;
    }
}
