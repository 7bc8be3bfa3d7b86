/*
 * Numbers the chart variants 1 through 6; getInt gives the code and valueOf(int) scans values() to
 * map it back, throwing IllegalArgumentException outside that range.
 */
package jp.pelvovo.tdralert.model;

public enum PastWaitChart {
    HOLIDAY_SUNNEY(1),
    HOLIDAY_RAINY(2),
    WEEKDAY_SUNNEY(3),
    WEEKDAY_RAINY(4),
    TODAY(5),
    TARGETDAY(6);

    private final int val;
    private PastWaitChart(int v)
    {
        this.val = v;
    }

    public int getInt()
    {
        return this.val;
    }

    /**
     * Overloads the built-in valueOf(String) by parameter type, so both lookups coexist.
     */
    public static PastWaitChart valueOf(int v)
    {
        for (PastWaitChart r : PastWaitChart.values()) {
            if(r.getInt() == v)
                return r;
        }
        throw new IllegalArgumentException("no such enum object for the val: " + v);
    }
}
