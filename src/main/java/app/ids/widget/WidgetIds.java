/*
 * Holds two Android resource id constants.
 */
package app.ids.widget;

/**
 * Android resource ids.
 */
public final class WidgetIds {
    
    /**
     * Compile-time constant, so it is inlined into any class that reads it.
     */
    public static final int firstId = 2131230974;
    
    public static final int secondId = 2131230978;
    
}
