package syvaza.android.v1;

import android.app.Activity;
import android.os.Bundle;

/**
 * Tells the member where to find the reference number.
 */
public class ReferenceNumberActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static screen that only shows its layout, with no input or result.
        setContentView(R.layout.activity_reference_number);
    }
}
