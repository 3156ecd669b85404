// Launcher: plays Android's part (the home screen and the activity manager) under Robolectric, against the service stand-in.
package servicestub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Run with: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        ServiceStub stub = ServiceStub.start(0, Paths.get(System.getProperty("seed", "stubs/seed.txt")));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.port()));
        System.out.println("== service stand-in on 127.0.0.1:" + stub.port());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.calmeto.SendMMS3", "com.calmeto.SendMMS3.NewAlida_Intro");
        Activity top = open(launch);
        Dialog dialog = null;
        String toast = null;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 3000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals("com.calmeto.SendMMS3")) {
                // Each screen is built and resumed fresh, while the one it covers is never paused
                // or stopped and gets no result back, unlike Android, which pauses and stops the
                // covered activity.
                top = open(next);
                quietSince = System.currentTimeMillis();
            } else if (next != null) {
                System.out.println("== intent for another app: " + next);
            }
            if (ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing()) {
                dialog = ShadowDialog.getLatestDialog();
                System.out.println("== dialog " + dialog.getClass().getSimpleName());
                print(dialog.getWindow().getDecorView());
                quietSince = System.currentTimeMillis();
            }
            if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
                toast = ShadowToast.getTextOfLatestToast();
                System.out.println("== toast: " + toast);
            }
        }
        System.out.println("== the app rests on " + top.getClass().getSimpleName());
        System.out.println("== service stand-in log:");
        for (String line : stub.log.toArray(new String[0])) {
            System.out.println(line);
        }
        stub.stop();
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(c, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== screen " + c.getSimpleName());
        print(a.getWindow().getDecorView());
        return a;
    }

    private static void print(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("   " + ((TextView) v).getText().toString().replace("\n", " / "));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
