package alei.switchpro;

/**
 * The widget of 3 to 6 buttons, configured by ConfigPreferenceActivityX3.
 */
public class MainWidgetProviderX3 extends MainWidgetProvider {
}
