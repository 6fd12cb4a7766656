/*
 * Sixteen packed colour constants, shade1 to shade16, each the result of Brush.Color on a fixed
 * argument, held as static fields of an abstract class that is never instantiated.
 */
package app.pager;


public abstract class BrandColors {
    /**
     * Initializers run in textual order, not numeric order, but none reads another, so the order
     * has no effect. shade1 passes the same argument as AccentColors.accent4.
     */
    public static final long shade1 = Brush.Color(4278716424L);
    public static final long shade10 = Brush.Color(4291348680L);
    public static final long shade11 = Brush.Color(4293914607L);
    public static final long shade12 = Brush.Color(4279530470L);
    public static final long shade13 = Brush.Color(4280713451L);
    public static final long shade14 = Brush.Color(4281831152L);
    public static final long shade15 = Brush.Color(4283145461L);
    public static final long shade16 = Brush.Color(4281179512L);
    public static final long shade2 = Brush.Color(4279900698L);
    public static final long shade3 = Brush.Color(4280163870L);
    public static final long shade4 = Brush.Color(4281084972L);
    public static final long shade5 = Brush.Color(4281940281L);
    public static final long shade6 = Brush.Color(4282992969L);
    public static final long shade7 = Brush.Color(4284243036L);
    public static final long shade8 = Brush.Color(4286348412L);
    public static final long shade9 = Brush.Color(4288848546L);
}
