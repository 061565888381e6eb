/*
 * Runs MainActivity once inside Robolectric from a main method and prints what it shows. It binds
 * a built MinOpService exactly as the tests do. Its SecurityManager, unlike the tests', lets
 * System.exit go ahead, after it prints the main window and every shown dialog. So the output ends
 * either with the exit status or with a line saying the app went on past the check.
 */
package launch;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltarix.net.app.MainActivity;
import com.veltarix.net.service.MinOpService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import panel.PanelServer;

/** The start: runs MainActivity in its host (Robolectric) as Android creates it, and prints the screen. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        // Runs the one test; when the host check exits, the JVM ends inside this call.
        JUnitCore.runClasses(Start.class);
    }

    @Test
    public void run() throws Exception {
        PanelServer.start();
        android.app.Application app = RuntimeEnvironment.getApplication();
        MinOpService service = Robolectric.buildService(MinOpService.class).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, MinOpService.class), service.onBind(null));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission p) {}
            // Returns normally after printing, so the exit it was asked about goes ahead; the dump
            // shows the screen at that moment.
            @Override public void checkExit(int status) {
                System.out.println("== Main screen");
                print(controller.get().getWindow().getDecorView());
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    System.out.println("== Dialog" + (d.isShowing() ? "" : " (closed)"));
                    print(d.getWindow().getDecorView());
                }
                System.out.println("== The host check ended the app: exit " + status);
            }
        });
        // Runs create, start, resume and visible; reaching the next line means onCreate did not
        // exit.
        controller.setup();
        System.out.println("== The app went on past the host check");
    }

    /**
     * Walks the tree depth-first, skipping any view that is not VISIBLE together with all its
     * children; TextViews with empty text print nothing.
     */
    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
