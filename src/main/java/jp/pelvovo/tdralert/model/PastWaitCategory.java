/*
 * Pairs each past-wait category with code 1 or 2; valueOf(int) searches the constants for a
 * matching code and throws IllegalArgumentException otherwise, for example on 0.
 */
package jp.pelvovo.tdralert.model;

public enum PastWaitCategory {
    ATTRACTION(1),
    GREETING(2);

    private final int val;
    private PastWaitCategory(int v)
    {
        this.val = v;
    }

    public int getInt()
    {
        return this.val;
    }

    public static PastWaitCategory valueOf(int v)
    {
        for (PastWaitCategory r : PastWaitCategory.values()) {
            if(r.getInt() == v)
                return r;
        }
        throw new IllegalArgumentException("no such enum object for the val: " + v);
    }
}
