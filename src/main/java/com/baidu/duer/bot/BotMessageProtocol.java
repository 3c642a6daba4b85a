package com.baidu.duer.bot;

import android.support.annotation.NonNull;

/**
 * Action names, message codes and bundle keys matched by exact value. Renaming a constant changes
 * nothing on the wire, but changing a value does.
 */
public class BotMessageProtocol {
    // The action name for bot service
    public static final String ACTION_BOT_SERVICE = "com.baidu.duer.bot.communication";
    // The class name for bot service
    public static final String NAME_BOT_SERVICE = "com.baidu.duer.botmasersdk.BotMasterService";
    // Bot sdk will broadcast this intent when babyInfo is updated.
    public static final String BABY_INFO_INTENT_NAME = "com.baidu.duer.babyInfoUpdate";

    // use it to receive gesture events when there are bot in the screen
    public static final String GESTURE_EVENT_INTENT_NAME = "com.baidu.duer.gestureEvent";
    // use it to receive camera state changed event.
    public static final String DUER_CAMERA_STATE_CHANGED_INTENT_NAME = "com.baidu.duer.cameraStateChanged";

    // The cloud app containler package name
    public static final String CLOUD_APP_CONTAINER = "com.baidu.duer.cloudapp";
    // The h5 app container package name
    public static final String H5_CONTAINER = "com.baidu.duershow.h5container";
    // The ai app container package name
    public static final String AI_APP_CONTAINER = "com.baidu.duershow.swan";
    // The weixin-applet app container package name
    public static final String WEIXIN_APPLET_CONTAINER = "com.baidu.duershow.wxapplet";

    /**
     * Each prefix ends with a dot, and matching is case-sensitive. So "H5app" and "h5.x" do not
     * match "H5.".
     */
    public static final String CLOUD_APP_PKGNAME_PREFIX = "cloudapp.";
    public static final String H5_APP_PKGNAME_PREFIX = "H5.";
    public static final String AI_APP_PKGNAME_PREFIX = "aiapp.";
    public static final String WEIXIN_APPLET_PKGNAME_PREFIX = "weixinapp.";

    // The url for triggering "say unknown utterance"
    public static final String URL_UNKNOWN_UTTERANCE = "http://sdk.bot.dueros.ai?action=unknown_utterance";

    /**
     * KEY_HEADER_NAME and KEY_NAME share the value "name", as KEY_URL and KEY_CLICK_LINK_URL share
     * "url". Keys with the same value overwrite each other when placed in one bundle.
     */
    public static final String KEY_URL = "url";
    public static final String KEY_HEADER = "header";
    public static final String KEY_HEADER_NAME = "name";
    public static final String KEY_NAME = "name";
    public static final String KEY_TOKEN = "token";

    public static final String KEY_BOT_PACKAGE_NAME = "bot_package_name";
    public static final String KEY_QUERY = "query";

    // use it to bind bot service
    public static final int VERIFY = 1;
    // use it to unbind bot service
    public static final int VERIFY_FINISH = 2;

    // use it to update ui context (payload)
    public static final int UPDATE_UI_CONTEXT = 257;
    // use it to handle bot intent
    public static final int HANDLE_INTENT = 513;
    // use it to send user click event
    public static final int CLICK_LINK = 514;
    // use it to handle navigator event
    public static final int HANDLE_SCREEN_NAVIGATOR_EVENT = 515;
    // use it to close recognize dialog
    public static final int CLOSE_REQUESTED = 516;
    // use it to handle dialog status changes
    public static final int HANDLE_DIALOG_STATUS = 517;
    // use it to receive message from other devices. i.e.  play music, set alarm ... ...
    public static final int HANDLE_MESSAGE = 518;
    // use it to notify the link status of account.
    public static final int NOTIFY_LINK_ACCOUNT_STATUS = 519;
    // use it to notify the charge status.
    public static final int NOTIFY_CHARGE_STATUS = 520;
    // use it to notify the enable wakeup status.
    public static final int NOTIFY_WEAKUP_ENABLED_STATUS = 521;
    // use it to notify the buy status.
    public static final int NOTIFY_BUY_STATUS = 522;

    // use it to request listening
    public static final int REQUEST_LISTEN = 259;
    // use it to request speaking
    public static final int REQUEST_SPEAK = 260;
    // use it to request speaking without TTS
    public static final int REQUEST_SPEAK_NO_TTS = 261;
    // use it to request client context
    public static final int REQUEST_CLIENT_CONTEXT = 262;
    // use it to emit a custom event
    public static final int EMIT_EVENT = 263;
    // use it for analytics
    public static final int HANDLE_ANALYTICS_DATA = 264;
    // use it to trigger a DuerOS capacity
    public static final int TRIGGER_DUEROS_CAPACITY = 267;

    public static final String KEY_BOT_SDK_VERSION = "bot_sdk_version";
    public static final String KEY_WHITE_LIST_APK = "whiteListAPK";
    public static final String KEY_APK_SIGNATURE_MD5 = "apkSignatureMD5";
    public static final String KEY_SPEAK_TEXT = "text";
    public static final String KEY_LISTEN_AFTER_SPEAK = "listenAfterSpeak";
    public static final String KEY_BOTID = "botid";
    public static final String KEY_ACCESSTOKEN = "accesstoken";
    public static final String KEY_TRIGGER_DUEROS_CAPACITY_NAME = "key_trigger_dueros_capacity_name";
    public static final String KEY_TRIGGER_DUEROS_CAPACITY_PARAMS = "key_trigger_dueros_capacity_params";

    // keys used to verify whether the bot is trusted
    public static final String KEY_VERIFY_SIGNATURE = "signature";
    public static final String KEY_VERIFY_SIGNATURE1 = "signature1";
    public static final String KEY_VERIFY_RANDOM1 = "random1";
    public static final String KEY_VERIFY_BOT_ID = "botId";
    public static final String KEY_VERIFY_RANDOM2 = "random2";
    public static final String KEY_VERIFY_SIGNATURE2 = "signature2";

    // event keys
    public static final String KEY_EVENT = "event";
    /**
     * The same value as KEY_EVENT, so the two cannot carry different data in one bundle.
     */
    public static final String KEY_NAV_EVENT = "event";
    public static final String KEY_DIALOG_STATUS = "key_dialog_status";
    public static final String KEY_PRIVATE_EVENT = "private_event";
    public static final String KEY_PRIVATE_EVENT_WITH_CLIENT_CONTEXT = "key_private_event_with_client_context";
    public static final String KEY_EVENT_LINKCLICKED = "LinkClicked";

    // dialog status values
    public static final int DIALOG_STATUS_IDLE = 1; // use it when dialog is idle.
    public static final int DIALOG_STATUS_LISTENING = 2; // use it when dialog start listening.
    public static final int DIALOG_STATUS_THINKING = 3; // use it when dialog start thinking.
    public static final int DIALOG_STATUS_SPEAKING = 4; // use it when dialog start speaking.

    public static final String KEY_PAYLOAD = "payload";
    public static final String KEY_FULL_DIRECTIVE = "directive";
    public static final String KEY_NAMESPACE = "namespace";

    //navigator intention value
    public static final int NAV_SCROLL_LEFT = 1; // 左翻页
    public static final int NAV_SCROLL_RIGHT = 2; // 右翻页
    public static final int NAV_SCROLL_UP = 3; // 上翻页
    public static final int NAV_SCROLL_DOWN = 4; // 下翻页
    public static final int NAV_NEXT_PAGE = 5; // 下一页
    public static final int NAV_PREVIOUS_PAGE = 6; // 上一页
    public static final int NAV_GO_BACK = 7; // 返回
    public static final int NAV_GO_HOMEPAGE = 8; // 回主页

    public static final String KEY_CUSTOM_DATA = "customData";
    public static final String KEY_ANALYTICS_DATA = "analyticsData";

    // Intent Extras
    public static final String KEY_DEVICE_TOKEN = "deviceToken"; // 设备token
    public static final String KEY_SOURCE_APPLICATION_PACKAGE_NAME = "sourceAppPackageName";
    public static final String KEY_CLICK_LINK_URL = "url";
    public static final String KEY_IS_RESUME = "isResume";

    public static final String KEY_CLICK_LINK_PARAMS = "key_click_link_params";

    public static final String KEY_WITH_CALLBACK = "with_callback";
    public static final String KEY_LINKCLICKED_INITIATOR = "initiator";
    public static final String KEY_WITH_URL = "with_url";
    public static final String DUEROS_CAPACITY_KEY_APP_NAME = "appName";

    public static class SpecialAPPs {

        public static String getRealPackageName(@NonNull String packageName) {
            if (packageName == null)
                return null;
            if (packageName.startsWith(BotMessageProtocol.H5_APP_PKGNAME_PREFIX)) {
                return BotMessageProtocol.H5_CONTAINER;
            } else if (packageName.startsWith(BotMessageProtocol.AI_APP_PKGNAME_PREFIX)) {
                return BotMessageProtocol.AI_APP_CONTAINER;
            } else if (packageName.startsWith(BotMessageProtocol.CLOUD_APP_PKGNAME_PREFIX)) {
                return BotMessageProtocol.CLOUD_APP_CONTAINER;
            } else if (packageName.startsWith(BotMessageProtocol.WEIXIN_APPLET_PKGNAME_PREFIX)) {
                return BotMessageProtocol.WEIXIN_APPLET_CONTAINER;
            }
            return packageName;
        }

        /**
         * Strips the known prefix to get the bot id, so "aiapp.xyz" gives "xyz". A name that is
         * only the prefix gives an empty string. Unlike getRealPackageName, a name with no known
         * prefix returns null rather than the input.
         */
        public static String getBotIdFromPackageName(@NonNull String packageName) {
            if (packageName == null)
                return null;
            if (packageName.startsWith(BotMessageProtocol.H5_APP_PKGNAME_PREFIX)) {
                return packageName.substring(H5_APP_PKGNAME_PREFIX.length());
            } else if (packageName.startsWith(BotMessageProtocol.AI_APP_PKGNAME_PREFIX)) {
                return packageName.substring(AI_APP_PKGNAME_PREFIX.length());
            } else if (packageName.startsWith(BotMessageProtocol.CLOUD_APP_PKGNAME_PREFIX)) {
                return packageName.substring(CLOUD_APP_PKGNAME_PREFIX.length());
            } else if (packageName.startsWith(BotMessageProtocol.WEIXIN_APPLET_PKGNAME_PREFIX)) {
                return packageName.substring(WEIXIN_APPLET_PKGNAME_PREFIX.length());
            }
            return null;
        }
    }

    public enum DuerOSCapacityState {
        ENABLED,
        DISABLED
    }

    public enum DuerOSCapacity {
        // If the capacity is disabled, the voice directive from cloud will be ignored.
        AI_DUER_SHOW_INTERRPT_TTS, AI_DUER_SHOW_REQUEST_BABY_INFO, AI_DUER_SHOW_DISABLE_WAKEUP, AI_DUER_SHOW_ENABLE_WAKEUP, AI_DUER_SHOW_OPEN_GESTURE_DETECT, AI_DUER_SHOW_GET_CAMERA_STATE, AI_DUER_SHOW_REQUEST_ENABLE_CAMERA
    }
}
