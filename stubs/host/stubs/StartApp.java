// The start of the app on this machine: Robolectric hosts it as a phone would. It starts the
// server stand-in (and points the app's server setting at it), puts the phone on its home Wi-Fi
// through the Wi-Fi stand-in, launches the launcher activity that the manifest names, and follows
// the screens it opens: for each it prints the texts on the screen and writes a screenshot PNG.
// Run: mvn -q test -Dtest=StartApp [-Dstart.returning=true] (README).
package stubs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldazo.smartsensor.ContentProvider.GetDataIntoDB;
import com.jaldazo.smartsensor.utils.NetworkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.server.ServerStandIn;
import stubs.wifi.WifiStandIn;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WifiStandIn.class, qualifiers = "w400dp-h720dp")
public class StartApp {
    /** The account of the server stand-in's seed data, used for a returning user. */
    public static final String ACCOUNT = "user@example.com";

    @Test
    public void start() throws Exception {
        new ServerStandIn().start();
        WifiStandIn.start("HomeNet", "home-secret");
        Context app = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("start.returning")) {
            NetworkUtil.storeEmailPasswordSharedPref(app, ACCOUNT, NetworkUtil.CUR_EMAIL);
            NetworkUtil.storeEmailPasswordSharedPref(app, NetworkUtil.TERMS_AND_CONDITIONS_ACCEPTED, NetworkUtil.TERMS_AND_CONDITIONS);
            // The store as an earlier session left it: filled from the server by the app's refresh.
            GetDataIntoDB store = new GetDataIntoDB(app);
            store.retrofitCall();
            for (int i = 0; i < 50 && store.getAllNotifications().isEmpty(); i++) {
                Thread.sleep(100);
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screen = 1; intent != null && screen <= 3; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            show(activity, new File("target/screen-" + screen + ".png"));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /** Prints the screen's texts (and those of a dialog over it) and writes its screenshot. */
    public static void show(Activity activity, File png) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + png + ")");
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
