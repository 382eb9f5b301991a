package alei.switchpro;

/**
 * The widget of 4 to 8 buttons, configured by ConfigPreferenceActivityX4.
 */
public class MainWidgetProviderX4 extends MainWidgetProvider {
}
