/*
 * Assigns codes 1 to 5 to the kinds of item a push can concern; valueOf(int) maps a code back and
 * throws IllegalArgumentException on anything else.
 */
package jp.pelvovo.tdralert.model;

public enum PushDiv {
    ATTRACTION(1),
    GREETING(2),
    SHOW(3),
    RESTAURANT(4),
    SHOP(5);

    private final int val;
    private PushDiv(int v)
    {
        this.val = v;
    }

    public int getInt()
    {
        return this.val;
    }

    public static PushDiv valueOf(int v)
    {
        for (PushDiv s : PushDiv.values()) {
            if(s.getInt() == v)
                return s;
        }
        throw new IllegalArgumentException("no such enum object for the val: " + v);
    }
}
