package syvaza.android.v1;

/**
 * A convenient access to the generated Binding class
 */
public class BR {
    public static final int _all = 0;
}
