/*
 * Groups three Android resource id constants for other code to refer to.
 */
package app.ids.first;

/**
 * Android resource ids.
 */
public final class FirstIds {
    
    public static final int firstId = 2131296462;
    
    public static final int secondId = 2131296729;
    
    public static final int thirdId = 2131296880;
    
}
