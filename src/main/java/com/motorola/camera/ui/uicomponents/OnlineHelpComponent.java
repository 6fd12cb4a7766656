/*
 * Shows an online help page in a WebView, driven by camera state machine events. Entering the open
 * state picks a topic from the session bundle and posts MSG_LOAD_WEB_PAGE. That message hides the
 * system bars, saves the window's UI flags and navigation bar color, shows the loading layout and
 * loads a help URL built from device properties. The WebView client reports page status to
 * updateState, which switches among the loading, page and error layouts. The back state steps back
 * in history or closes, and closing runs onDestroy, which restores the saved window settings and
 * dispatches ONLINE_HELP_CLOSE. The view fields are set only by inflateViewStub.
 */
package com.motorola.camera.ui.uicomponents;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.ArraySet;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.motorola.camera.CameraApp;
import com.motorola.camera.EventListener;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.states.OnlineHelpStates;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.shared.DeviceProperties;
import com.motorola.camera.ui.controls_2020.OnlineHelpWebViewClient;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.widgets.OnlineHelpWebView;
import com.motorola.camera3.R;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class OnlineHelpComponent extends HeaderComponent
        implements OnlineHelpWebView.OnTouchCallback {
    public static final List<StateKey> mInflationStates
            = List.of(OnlineHelpStates.ONLINE_HELP_KEY);
    public LinearLayout mLoadingLayout;
    public LinearLayout mErrorLayout;
    public OnlineHelpWebView mWebView;
    public RelativeLayout mWebViewLayout;
    public ImageButton mErrorImg;
    public TextView mErrorTitle;
    public TextView mErrorTips;
    /**
     * System UI visibility flags saved before going full screen. A value of 0 also means nothing
     * was saved, so onDestroy skips restoring a saved 0.
     */
    public int mUiOptionsOrig = 0;
    /**
     * Navigation bar color saved on the first load and cleared after restore. null means nothing
     * is saved, so a second load before closing keeps the first color.
     */
    public Integer mNavBarColorOrig = null;
    private static final int MSG_CLOSE_ONLINE_HELP_VIEW = 2;
    private static final int MSG_LOAD_WEB_PAGE = 1;
    private static final int MSG_OPEN_BACK = 3;
    /**
     * Set in stateChanged before the load message is sent: 1 for help opened from a mode screen, 2
     * otherwise. Only 1 puts a topic into the URL.
     */
    public int mTopicType;
    public final Handler mHandler;
    /**
     * Counts WebView touches toward the next reading event; it is reset on every tenth touch.
     */
    public int mTouchCount;

    public OnlineHelpComponent(View viewStub, EventListener eventHandler) {
        super(viewStub, eventHandler);
        mHandler = new Handler(this::handleMessage);
    }

    @Override
    public final List<StateKey> viewStubInflationStates() {
        return mInflationStates;
    }

    @Override
    public final Collection<StateKey> getStatesToListenFor() {
        final Set<StateKey> statesToListenFor = new ArraySet<>();
        statesToListenFor.addAll(StateHelper.STATE_KEYS_APP_CLOSING);
        statesToListenFor.addAll(Arrays.asList(OnlineHelpStates.ONLINE_HELP_KEY));
        statesToListenFor.addAll(Arrays.asList(OnlineHelpStates.ONLINE_HELP_BACK_KEY));
        statesToListenFor.addAll(Arrays.asList(OnlineHelpStates.ONLINE_HELP_OPEN_KEY));
        statesToListenFor.addAll(Arrays.asList(OnlineHelpStates.ONLINE_HELP_OPENED_KEY));
        return statesToListenFor;
    }

    @Override
    public final void inflateViewStub() {
        // The stub reference is cleared right after inflating, so this runs once per component.
        mParentView = mViewStub.inflate();
        mViewStub = null;
        LinearLayout header = (LinearLayout) mParentView.findViewById(R.id.online_help_header);
        ((TextView)mParentView.findViewById(R.id.header_title)).setText(R.string.onlinehelp_title);

        header.findViewById(R.id.header_back).setOnClickListener(this);
        // Both sides get the left safe inset of the display cutout as padding, or 0 when the
        // layout manager holds no cutout.
        int padding = 0;
        var safeInsets = ((LayoutManager) mEventHandler.getLayoutManager()).mDisplayCutout;
        if (safeInsets != null) {
            padding = safeInsets.getSafeInsetLeft();
        }
        header.setPadding(padding, 0, padding, 0);
        header.setVisibility(View.VISIBLE);
        // The panel stays hidden until MSG_LOAD_WEB_PAGE makes it visible.
        mParentView.setVisibility(View.GONE);

        mWebViewLayout = (RelativeLayout) mParentView.findViewById(R.id.online_help_layout_webview);
        mWebView = (OnlineHelpWebView) mParentView.findViewById(R.id.online_help_webview);
        mLoadingLayout = (LinearLayout) mParentView.findViewById(R.id.online_help_layout_loading);
        mErrorLayout = (LinearLayout) mParentView.findViewById(R.id.oneline_help_layout_error);
        mErrorImg = (ImageButton) mParentView.findViewById(R.id.online_help_error_img);
        mErrorTitle = (TextView) mParentView.findViewById(R.id.online_help_error_title);
        mErrorTips = (TextView) mParentView.findViewById(R.id.online_help_error_tips);
        ((Button) mParentView.findViewById(R.id.online_help_retry)).setOnClickListener(this);

        // Touches on the page reach onTouchEvent through this callback.
        mWebView.setTouchCallback(this);
    }

    @Override
    public final void onClick(final View view) {
        int id = view.getId();
        if (id == R.id.header_back) {
            // The close runs as a later message on mHandler, the same path MSG_OPEN_BACK uses when
            // history is empty.
            mHandler.sendEmptyMessage(MSG_CLOSE_ONLINE_HELP_VIEW);
        } else if (id == R.id.online_help_retry) {
            // Retry repeats the page load of MSG_LOAD_WEB_PAGE but leaves the window settings
            // alone. The loading layout shows at once and the reload is posted.
            updateState(OnlineHelpWebViewClient.States.LOADING);
            mHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // Cache, form data and history are cleared before each load. After a reload,
                    // MSG_OPEN_BACK therefore finds no older page and closes help.
                    mWebView.clearCache(true);
                    mWebView.clearFormData();
                    mWebView.clearHistory();
                    // setup webview
                    WebSettings settings = mWebView.getSettings();
                    settings.setJavaScriptEnabled(true);
                    settings.setAllowFileAccess(false);
                    settings.setAllowFileAccessFromFileURLs(false);
                    settings.setAllowUniversalAccessFromFileURLs(false);
                    // load URL
                    mWebView.setWebViewClient(
                        new OnlineHelpWebViewClient(
                            new Function1<OnlineHelpWebViewClient.States, Unit>() {
                                @Override
                                public final Unit invoke(OnlineHelpWebViewClient.States pageStatus) {
                                    // Status reported by the client drives which layout is
                                    // visible.
                                    updateState(pageStatus);
                                    return Unit.INSTANCE;
                                }
                            },
                            new Function1<Intent, Unit>() {
                                @Override
                                public final Unit invoke(Intent intent) {
                                    // Intents handed over by the client are started through the
                                    // event handler instead of being loaded in the WebView.
                                    mEventHandler.startActivity(
                                            new Util.ActivityLaunchRequestInfo(
                                                    intent,
                                                    3,
                                                    0,
                                                    null));
                                    return Unit.INSTANCE;
                                }
                            }));
                    String model =
                            DeviceProperties.getString(
                                    DeviceProperties.DEV_PROP_STR.PRODUCT_DISPLAY_MODEL);
                    String sku = DeviceProperties.getString(DeviceProperties.DEV_PROP_STR.HARDWARE_SKU);
                    String version =
                            DeviceProperties.getString(DeviceProperties.DEV_PROP_STR.RELEASE_VERSION);
                    String type;
                    // Topic 1 sets the t parameter to the modes topic; any other value leaves it
                    // empty.
                    if (mTopicType == 1) {
                        type = "help_modes";
                    } else {
                        type = "";
                    }
                    var context = CameraApp.sInstance;
                    // The host gets a suffix on PRC builds. The query carries a fixed value, the
                    // package name, the topic, display model, hardware SKU and release version,
                    // each inserted as is with %s.
                    String url = String.format("https://help%s.vendor.example/hc/apps/camera/index.php?v=%s&app=%s&t=%s&m=%s&sku=%s&os=%s",
                            com.motorola.camera.shared.Util.isPrcBuild() ? ".cn" : "",
                            90015260,
                            context.getPackageName(),
                            type,
                            model,
                            sku,
                            version);
                    mWebView.loadUrl(url);
                    // The page background uses the same color that MSG_LOAD_WEB_PAGE gives the
                    // navigation bar.
                    mWebView.setBackgroundColor(context.getResources()
                            .getColor(R.color.online_help_webview));
                }
            });
        }
    }

    /**
     * Undoes MSG_LOAD_WEB_PAGE. It tells the state machine help is closed, hides the panel and
     * restores the saved visibility flags and navigation bar color. It then adds
     * FLAG_LAYOUT_NO_LIMITS. MSG_CLOSE_ONLINE_HELP_VIEW calls it after hiding the layouts and
     * showing the system bars.
     */
    public final void onDestroy() {
        Trigger trigger = new Trigger(Trigger.Event.ONLINE_HELP_CLOSE);
        mEventHandler.dispatchEvent(trigger);
        mParentView.setVisibility(View.GONE);
        var activityWindow = CameraApp.sInstance.getCameraActivityWindow();
        if (activityWindow != null) {
            if (mUiOptionsOrig != 0) {
                var decorView = activityWindow.getDecorView();
                // The window is made non-focusable while the saved flags are reapplied, then made
                // focusable again.
                activityWindow.setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                decorView.setSystemUiVisibility(mUiOptionsOrig);
                activityWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
            if (mNavBarColorOrig != null) {
                activityWindow.setNavigationBarColor(mNavBarColorOrig);
                mNavBarColorOrig = null;
            }
            activityWindow.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public final void onTouchEvent() {
        mTouchCount++;
        // Example: touches 1 to 9 only count. The 10th dispatches ONLINE_HELP_READING and resets
        // the count to 0, so the 20th dispatches again.
        if (mTouchCount == 10) {
            mEventHandler.dispatchEvent(new Trigger(Trigger.Event.ONLINE_HELP_READING));
            mTouchCount = 0;
        }
    }

    @Override
    public final void stateChanged(ChangeEvent changeEvent) {
        super.stateChanged(changeEvent);
        if (changeEvent.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            // Removal is posted, so it runs later on the handler's looper rather than inside this
            // state callback.
            mHandler.post(new Runnable() {
                @Override
                public final void run() {
                    remove();
                }
            });
        } else if (changeEvent.isEntering(OnlineHelpStates.ONLINE_HELP_OPEN_KEY)) {
            var ctx = (FsmContext) changeEvent.mFsmContext;
            var onlineHelp = ctx.getBundle(FsmContext.BundleType.SESSION);
            // A source of mode or mode edit gives topic 1. Any other value, including a missing
            // one read as null, gives topic 2.
            var from = onlineHelp.getString("ONLINE_HELP_FROM_TYPE");
            if (Objects.equals(from, "ONLINE_HELP_FROM_MODE")
                    || Objects.equals(from, "ONLINE_HELP_FROM_MODE_EDIT")) {
                mTopicType = 1;
            } else {
                mTopicType = 2;
            }
            mHandler.sendEmptyMessage(MSG_LOAD_WEB_PAGE);
        } else if (changeEvent.isEntering(OnlineHelpStates.ONLINE_HELP_BACK_KEY)) {
            // MSG_OPEN_BACK answers the back state: it walks the WebView history first and closes
            // only when none is left.
            mHandler.sendEmptyMessage(MSG_OPEN_BACK);
        }
    }

    /**
     * Shows exactly one of the loading, page and error layouts. The two error statuses share the
     * error layout and differ only in image, title and tip text. It is called directly by retry
     * and load, and by the WebView client's status callback.
     */
    public final void updateState(OnlineHelpWebViewClient.States status) {
        switch (status) {
            case LOADING -> {
                mWebViewLayout.setVisibility(View.GONE);
                mErrorLayout.setVisibility(View.GONE);
                mLoadingLayout.setVisibility(View.VISIBLE);
            }
            case LOADING_COMPLETE -> {
                mLoadingLayout.setVisibility(View.GONE);
                mErrorLayout.setVisibility(View.GONE);
                mWebViewLayout.setVisibility(View.VISIBLE);
            }
            case NO_INTERNET -> {
                mLoadingLayout.setVisibility(View.GONE);
                mWebViewLayout.setVisibility(View.GONE);
                mErrorLayout.setVisibility(View.VISIBLE);
                mErrorImg.setBackgroundResource(R.drawable.ic_online_help_offline);
                mErrorTitle.setText(R.string.onlinehelp_no_internet);
                mErrorTips.setText(R.string.onlinehelp_no_internet_tips);
            }
            case SERVER_ERROR -> {
                mLoadingLayout.setVisibility(View.GONE);
                mWebViewLayout.setVisibility(View.GONE);
                mErrorLayout.setVisibility(View.VISIBLE);
                mErrorImg.setBackgroundResource(R.drawable.ic_online_help_service_unavailable);
                mErrorTitle.setText(R.string.onlinehelp_server_error);
                mErrorTips.setText(R.string.onlinehelp_server_error_tips);
            }
        }
    }

    /**
     * Runs the close, load and back steps on mHandler. An unknown message code returns false, so
     * it counts as not handled.
     */
    private boolean handleMessage(final Message msg) {
        return switch(msg.what) {
            case MSG_CLOSE_ONLINE_HELP_VIEW -> {
                // All layouts are hidden before the bars are shown again and onDestroy restores
                // the saved window settings.
                mParentView.setVisibility(View.GONE);
                mWebViewLayout.setVisibility(View.GONE);
                mLoadingLayout.setVisibility(View.GONE);
                mErrorLayout.setVisibility(View.GONE);
                var activityWindow = CameraApp.sInstance.getCameraActivityWindow();
                if (activityWindow != null) {
                    final var winCtrl = activityWindow.getInsetsController();
                    if (winCtrl != null) {
                        winCtrl.show(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                    }
                }
                onDestroy();
                yield true;
            }
            case MSG_LOAD_WEB_PAGE -> {
                var activityWindow = CameraApp.sInstance.getCameraActivityWindow();
                if (activityWindow != null) {
                    var winCtrl = activityWindow.getInsetsController();
                    if (winCtrl != null) {
                        // The bars are hidden through the insets controller, and legacy visibility
                        // flags are set as well. The previous flags are read just before being
                        // replaced so onDestroy can put them back.
                        winCtrl.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                    }
                    View decorView = activityWindow.getDecorView();
                    mUiOptionsOrig = decorView.getSystemUiVisibility();
                    decorView.setSystemUiVisibility(
                            8 |
                             512 |
                             View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    if (mNavBarColorOrig == null) {
                        mNavBarColorOrig = activityWindow.getNavigationBarColor();
                    }
                    var color = mParentView.getContext().getColor(R.color.online_help_webview);
                    activityWindow.setNavigationBarColor(color);
                }
                // The panel becomes visible with only the loading layout shown, the same result
                // updateState gives for LOADING.
                mParentView.setVisibility(View.VISIBLE);
                mWebViewLayout.setVisibility(View.GONE);
                mLoadingLayout.setVisibility(View.VISIBLE);
                mErrorLayout.setVisibility(View.GONE);
                updateState(OnlineHelpWebViewClient.States.LOADING);
                // WebView setup and loading are posted, so they run in a later message after this
                // one has shown the loading layout.
                mHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        mWebView.clearCache(true);
                        mWebView.clearFormData();
                        mWebView.clearHistory();
                        // setup webview
                        WebSettings settings = mWebView.getSettings();
                        settings.setJavaScriptEnabled(true);
                        settings.setAllowFileAccess(false);
                        settings.setAllowFileAccessFromFileURLs(false);
                        settings.setAllowUniversalAccessFromFileURLs(false);
                        // load URL
                        mWebView.setWebViewClient(
                                new OnlineHelpWebViewClient(
                                        new Function1<OnlineHelpWebViewClient.States, Unit>() {
                                            @Override
                                            public final Unit invoke(OnlineHelpWebViewClient.States pageStatus) {
                                                updateState(pageStatus);
                                                return Unit.INSTANCE;
                                            }
                                        },
                                        new Function1<Intent, Unit>() {
                                            @Override
                                            public final Unit invoke(Intent intent) {
                                                mEventHandler.startActivity(
                                                        new Util.ActivityLaunchRequestInfo(
                                                                intent,
                                                                3,
                                                                0,
                                                                null));
                                                return Unit.INSTANCE;
                                            }
                                        }));
                        String model =
                                DeviceProperties.getString(
                                        DeviceProperties.DEV_PROP_STR.PRODUCT_DISPLAY_MODEL);
                        String sku = DeviceProperties.getString(DeviceProperties.DEV_PROP_STR.HARDWARE_SKU);
                        String version =
                                DeviceProperties.getString(DeviceProperties.DEV_PROP_STR.RELEASE_VERSION);
                        String type;
                        if (mTopicType == 1) {
                            type = "help_modes";
                        } else {
                            type = "";
                        }
                        var context = CameraApp.sInstance;
                        String url = String.format("https://help%s.vendor.example/hc/apps/camera/index.php?v=%s&app=%s&t=%s&m=%s&sku=%s&os=%s",
                                com.motorola.camera.shared.Util.isPrcBuild() ? ".cn" : "",
                                90015260,
                                context.getPackageName(),
                                type,
                                model,
                                sku,
                                version);
                        mWebView.loadUrl(url);
                        mWebView.setBackgroundColor(context.getResources()
                                .getColor(R.color.online_help_webview));
                    }
                });
                yield true;
            }
            case MSG_OPEN_BACK -> {
                // With history, one page back is shown. Without history, help closes through
                // MSG_CLOSE_ONLINE_HELP_VIEW.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    mHandler.sendEmptyMessage(MSG_CLOSE_ONLINE_HELP_VIEW);
                }
                yield true;
            }
            default -> false;
        };
    }
}
