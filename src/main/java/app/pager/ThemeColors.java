/*
 * Sixteen packed colour constants, tone1 to tone16, each built by Brush.Color from a fixed
 * argument and held as static fields of an abstract class that is never instantiated.
 */
package app.pager;


public abstract class ThemeColors {
    /**
     * tone1, tone4, tone11, tone12 and tone13 pass the same arguments as AccentColors.accent5,
     * AccentColors.accent2, BrandColors.shade4, AccentColors.accent1 and BrandColors.shade12
     * respectively.
     */
    public static final long tone1 = Brush.Color(4294967295L);
    public static final long tone10 = Brush.Color(4283124555L);
    public static final long tone11 = Brush.Color(4281084972L);
    public static final long tone12 = Brush.Color(4280713451L);
    public static final long tone13 = Brush.Color(4279530470L);
    public static final long tone14 = Brush.Color(4279068368L);
    public static final long tone15 = Brush.Color(4278803130L);
    public static final long tone16 = Brush.Color(4280716908L);
    public static final long tone2 = Brush.Color(4294638330L);
    public static final long tone3 = Brush.Color(4294309365L);
    public static final long tone4 = Brush.Color(4293585642L);
    public static final long tone5 = Brush.Color(4292993505L);
    public static final long tone6 = Brush.Color(4291480266L);
    public static final long tone7 = Brush.Color(4289967027L);
    public static final long tone8 = Brush.Color(4287532686L);
    public static final long tone9 = Brush.Color(4285427310L);
}
