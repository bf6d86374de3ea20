/*
 * Groups four Android resource id constants; the values come in two consecutive pairs.
 */
package app.ids.second;

/**
 * Android resource ids.
 */
public final class SecondIds {
    
    /**
     * As a compile-time constant, it is copied into each reader, which must be recompiled if it
     * changes.
     */
    public static final int firstId = 2131296689;
    
    public static final int secondId = 2131296690;
    
    public static final int thirdId = 2131296807;
    
    public static final int fourthId = 2131296808;
    
}
