/*
 * Checks that MainActivity keeps opening the disclosure screen until it is accepted. Acceptance is
 * offered only on the final slide, where it saves the flag and closes the screen.
 */
package syvaza.android.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataDisclosureTest {

    /**
     * Drains all queued starts and reports whether any of them targets DataDisclosureActivity, so
     * other starts around it do not matter.
     */
    private static boolean opensDisclosure(MainActivity activity) {
        boolean opened = false;
        for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null; intent = shadowOf(activity).getNextStartedActivity()) {
            opened |= intent.getComponent().getClassName().equals(DataDisclosureActivity.class.getName());
        }
        return opened;
    }

    /** Intro stand-in: row 0 is the slide (title, description, image), row 1 the Back, Next, accept buttons. */
    private static View view(DataDisclosureActivity activity, int row, int index) {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        // Fixed path through the layout: the content root, its first child, then the row and the
        // view at the given index.
        return ((ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(row)).getChildAt(index);
    }

    @Test
    public void disclosureIsShownUntilAcceptedOnTheLastSlide() {
        assertTrue(opensDisclosure(Robolectric.setupActivity(MainActivity.class)));

        DataDisclosureActivity activity = Robolectric.setupActivity(DataDisclosureActivity.class);
        Button next = (Button) view(activity, 1, 1);
        Button accept = (Button) view(activity, 1, 2);
        // Seven Next clicks take the screen from slide 0 to slide 7, with Next shown and Accept
        // hidden before each click.
        for (int slide = 0; slide < 7; slide++) {
            assertEquals(View.VISIBLE, next.getVisibility());
            assertEquals(View.GONE, accept.getVisibility());
            next.performClick();
        }
        // After the seventh click the last slide is shown: its description is the outro text, Next
        // is gone and Accept is visible.
        assertEquals(activity.getString(R.string.protectingDataOutro), ((TextView) view(activity, 0, 1)).getText().toString());
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.VISIBLE, accept.getVisibility());
        assertEquals("Accept", accept.getText().toString());

        accept.performClick();
        assertEquals("True", activity.getSharedPreferences("loginDetails", 0).getString("dataDisclosureAccepted", ""));
        assertTrue(activity.isFinishing());
        // A new launch now reads "True" and starts no disclosure.
        assertFalse(opensDisclosure(Robolectric.setupActivity(MainActivity.class)));
    }
}
