/*
 * Launches the app the way the home screen would and prints what appears. It asks the package
 * manager for the package's launch intent, builds that activity through its full lifecycle with
 * the intent, and waits for Globals to receive a notice flag, printing a note if the wait fails.
 * It then prints the screen's class and title, the text of every shown TextView, each activity the
 * screen started, and any dialog still showing with its items.
 */
package syvaza.android.v1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as a user would: the launcher activity named by the manifest, created and shown
 * on Robolectric with the portal stand-in running. Prints what the screen shows and what it opens
 * next. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Portal.start();

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class name comes from the manifest's launcher entry, so this follows whichever
        // activity is declared there.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        try {
            // An AssertionError from the wait is taken to mean no notice arrived; it is reported,
            // and the run goes on.
            Background.waitFor(() -> !Globals.getInstance().getNoticeActive().equals(""));
        } catch (AssertionError noNotice) {
            System.out.println("(no notice from the portal)");
        }

        System.out.println("Screen: " + activity.getClass().getSimpleName() + " - " + activity.getTitle());
        printTexts(activity.getWindow().getDecorView());
        // getNextStartedActivity removes each intent it returns, so the loop ends at null after
        // listing every start in order.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            System.out.println("Opens: " + next.getComponent().getShortClassName());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle());
            for (CharSequence item : shadowOf(dialog).getItems()) {
                System.out.println("  " + item);
            }
        }
    }

    /**
     * Walks the view tree depth first. isShown is false for a hidden view or one with a hidden
     * ancestor, so a hidden branch is skipped whole. Buttons and text fields are TextViews too,
     * and empty texts are left out.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
