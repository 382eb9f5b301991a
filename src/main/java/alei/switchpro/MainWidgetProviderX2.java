package alei.switchpro;

/**
 * The widget of 2 to 4 buttons, configured by ConfigPreferenceActivityX2.
 */
public class MainWidgetProviderX2 extends MainWidgetProvider {
}
