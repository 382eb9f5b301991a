package alei.switchpro;

/**
 * The widget of 1 or 2 buttons, configured by ConfigPreferenceActivityX1.
 */
public class MainWidgetProviderX1 extends MainWidgetProvider {
}
