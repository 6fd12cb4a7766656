/*
 * Holds six packed colour constants, each built by Brush.Color from a fixed argument. accent1
 * passes the same argument as BrandColors.shade13 and ThemeColors.tone12. Its field initializer
 * runs before the static block, because static initialization follows textual order.
 */
package app.pager;


public abstract class AccentColors {
    public static final long accent1 = Brush.Color(4280713451L);
    public static final long accent2;
    public static final long accent3;
    public static final long accent4;
    public static final long accent5;
    public static final long accent6;

    static {
        Brush.Color(4279068368L);
        Brush.Color(4280716908L);
        accent2 = Brush.Color(4293585642L);
        accent3 = Brush.Color(4285822068L);
        accent4 = Brush.Color(4278716424L);
        Brush.Color(4293914607L);
        Brush.Color(4288817325L);
        accent5 = Brush.Color(4294967295L);
        accent6 = Brush.Color(4278190080L);
    }
}
