package syvaza.android.v1;

/**
 * Empty class that triggers the generation of the data binding classes
 * It forces the usage of the R class before the data binding stage, which gives access to
 * the resources like
 * <code>
 *     R.layout.activity_main
 *</code>
 */
public class DataBindingTriggerClass {}
