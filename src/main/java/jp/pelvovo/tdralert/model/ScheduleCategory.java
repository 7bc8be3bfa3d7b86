/*
 * Codes schedule categories 0 to 3; ScheduleItem reads and writes its category through getInt and
 * valueOf(int), the latter throwing IllegalArgumentException for unknown codes.
 */
package jp.pelvovo.tdralert.model;

public enum ScheduleCategory {
    NONE(0),
    FASTPASS(1),
    SHOW(2),
    FREE(3);

    private final int val;
    private ScheduleCategory(int v)
    {
        this.val = v;
    }

    public int getInt()
    {
        return this.val;
    }

    public static ScheduleCategory valueOf(int v)
    {
        for (ScheduleCategory s : ScheduleCategory.values()) {
            if(s.getInt() == v)
                return s;
        }
        throw new IllegalArgumentException("no such enum object for the val: " + v);
    }
}
