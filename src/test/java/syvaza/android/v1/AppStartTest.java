/*
 * Checks a first launch with nothing saved: the home fragment fills the container, its call button
 * reads "Call for help", and a LoginActivity is among the activities started.
 */
package syvaza.android.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsHomeAndOpensLoginWithoutSavedLogin() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        Button callButton = activity.findViewById(R.id.callButton);
        assertEquals("Call for help", callButton.getText().toString());

        ShadowActivity shadow = shadowOf(activity);
        boolean loginOpened = false;
        // Drains every queued start, because the disclosure screen is also started when nothing
        // has been accepted, so login need not come first.
        for (Intent intent = shadow.getNextStartedActivity(); intent != null; intent = shadow.getNextStartedActivity()) {
            loginOpened |= intent.getComponent().getClassName().equals(LoginActivity.class.getName());
        }
        assertTrue(loginOpened);
    }
}
