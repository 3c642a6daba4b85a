/*
 * Runs under Robolectric with a plain activity as UnityPlayer.currentActivity and tries each
 * scenario whose system property is set. The scenarios run in a fixed order and do not depend on
 * each other: codec round trip, update install, chat-app login and share, bot requests with a
 * user-age lookup, and the one-pixel activity. The device side is faked through shadows: installed
 * packages, a bindable service, and the queue of started activities. Results are printed to
 * standard output.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.allatra.appupdater.ApplicationUpdater;
import com.allatra.asia.qoococlub.WeChatIntegration;
import com.allatra.asia.qoococlub.wxapi.WXEntryActivity;
import com.baidu.duer.bot.BotMessageProtocol;
import com.baidu.duer.botmasersdk.BotMasterService;
import com.baidu.duer.botsdk.BotSdk;
import com.baidu.duer.botsdk.activity.OnePiexlActivity;
import com.baidu.duer.botsdk.util.RequestBotSdkUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import backend.UserAgeBackend;
import cn.zalravan.libtmfe.Wrapper;

/**
 * The start: plays the part of the Unity player, its scripts and the device, under Robolectric, for
 * each input given as a -D property (see README.md). Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Runs the tasks queued on the main looper. Service connections and messages to the bot
     * service arrive only when this runs.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        // Log output of the code under test goes to the same stream as the printed results.
        ShadowLog.stream = System.out;
        Activity player = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before any scenario, because the started intents checked below are read from this
        // activity's shadow, as the unit tests also do.
        UnityPlayer.currentActivity = player;

        String wav = System.getProperty("wav");
        if (wav != null) {
            // Encode writes <wav>.bv32 beside the input, and Decode writes <wav>.bv32.wav, so the
            // input's folder must be writable. Each call prints true or false.
            System.out.println("Encode: " + Wrapper.Encode(wav, wav + ".bv32"));
            System.out.println("Decode: " + Wrapper.Decode(wav + ".bv32", wav + ".bv32.wav"));
        }

        String apk = System.getProperty("apk");
        if (apk != null) {
            // The app downloads an update into its files folder.
            File downloaded = new File(player.getExternalFilesDir(null), new File(apk).getName());
            Files.copy(new File(apk).toPath(), downloaded.toPath(), StandardCopyOption.REPLACE_EXISTING);
            ApplicationUpdater.installApplicationUpdate(downloaded.getPath(), "com.allatra.asia.qoococlub");
            // The installer is not run; its intent is only taken from the shadow. If nothing was
            // started, install is null and the next line throws.
            Intent install = shadowOf(player).getNextStartedActivity();
            System.out.println("Started: " + install + " " + install.getData());
        }

        String appId = System.getProperty("wechat");
        if (appId != null) {
            // The chat app is faked by installing its package. WeChatIntegrationTest shows that
            // 0x21020001 lets a share reach the timeline scene, which 0x21020000 does not.
            PackageInfo weChatApp = new PackageInfo();
            weChatApp.packageName = "com.tencent.mm";
            weChatApp.versionCode = 0x21020001;
            shadowOf(player.getPackageManager()).installPackage(weChatApp);
            WeChatIntegration weChat = WeChatIntegration.Instance();
            weChat.InitWeChat(appId);
            System.out.println("IsWeChatInstalled: " + weChat.IsWeChatInstalled());
            weChat.Authenticate();
            // getNextStartedActivity removes the intent it returns, so the second print shows the
            // share request, not the login.
            System.out.println("To WeChat: " + shadowOf(player).getNextStartedActivity().getExtras());
            weChat.ShareWebPage(true, null, System.getProperty("url"), "A page", "Shared from the app");
            System.out.println("To WeChat: " + shadowOf(player).getNextStartedActivity().getExtras());
            // Plays the app's reply by launching WXEntryActivity with errCode 0 and the token
            // property. Its forwarded message shows up in the log output.
            Intent reply = new Intent(player, WXEntryActivity.class)
                    .putExtra("errCode", 0).putExtra("token", System.getProperty("token"));
            Robolectric.buildActivity(WXEntryActivity.class, reply).create();
        }

        String botId = System.getProperty("bot");
        if (botId != null) {
            // The fake service has the protocol's class name and a filter for its action, so
            // init's query finds it. Binding returns the binder of a BotMasterService set up here.
            ComponentName service = new ComponentName("com.baidu.duer.botmasersdk", BotMessageProtocol.NAME_BOT_SERVICE);
            shadowOf(player.getPackageManager()).addServiceIfNotPresent(service);
            shadowOf(player.getPackageManager()).addIntentFilterForService(service, new IntentFilter(BotMessageProtocol.ACTION_BOT_SERVICE));
            shadowOf(player.getApplication()).setComponentNameAndServiceForBindService(service,
                    Robolectric.setupService(BotMasterService.class).onBind(null));
            // Requests sent before this idle would be dropped, because the connection is delivered
            // only when the looper runs.
            BotSdk.getInstance().init(player, botId);
            idle();
            RequestBotSdkUtil.requestUserPhonePermission();
            RequestBotSdkUtil.requestBuyProduct(System.getProperty("order"), System.getProperty("product"));
            RequestBotSdkUtil.requestCertificationRealName();
            // Delivers the queued request messages to the service.
            idle();

            Map<String, Integer> users = new HashMap<>();
            // Expects comma-separated token:age pairs; for example, "u1:9,u2:30" gives {u1=9,
            // u2=30}. With no users property the one empty entry has no ':' part, so
            // tokenAndAge[1] throws.
            for (String user : System.getProperty("users", "").split(",")) {
                String[] tokenAndAge = user.split(":");
                users.put(tokenAndAge[0], Integer.valueOf(tokenAndAge[1]));
            }
            UserAgeBackend backend = new UserAgeBackend(System.getProperty("apiToken"), users);
            // The URL must be set before the request, which reads it from this property as the
            // unit tests do.
            System.setProperty("botsdk.userAgeUrl", backend.url());
            System.out.println("requestUserAgeInfo: " + RequestBotSdkUtil.requestUserAgeInfo(
                    System.getProperty("apiToken"), System.getProperty("accessToken")));
            idle();
            // The property still points at the stopped server afterwards.
            backend.stop();
        }

        if (System.getProperty("onepixel") != null) {
            // The activity is built from the intent that start issued. The 2 s idle then runs the
            // delayed finish, which OnePiexlActivityTest times at exactly 2000 ms after resume.
            OnePiexlActivity.start(player);
            OnePiexlActivity onePixel = Robolectric.buildActivity(OnePiexlActivity.class,
                    shadowOf(player).getNextStartedActivity()).create().start().resume().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            System.out.println("OnePiexlActivity finished 2 s after resume: " + onePixel.isFinishing());
        }
    }
}
