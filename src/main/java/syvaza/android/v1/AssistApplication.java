/*
 * Application subclass that adds no behaviour of its own to the platform Application.
 */
package syvaza.android.v1;

import android.app.Application;

public class AssistApplication extends Application {
}
