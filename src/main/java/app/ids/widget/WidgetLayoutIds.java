/*
 * Holds three Android resource id constants with consecutive values, each inlined into the code
 * that reads it.
 */
package app.ids.widget;

/**
 * Android resource ids.
 */
public final class WidgetLayoutIds {
    
    public static final int firstId = 2131493002;
    
    public static final int secondId = 2131493003;
    
    public static final int thirdId = 2131493004;
    
}
