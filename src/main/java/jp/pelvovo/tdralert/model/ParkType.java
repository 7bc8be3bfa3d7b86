/*
 * Maps each park to the integer code used in JSON; valueOf(int) reverses getInt and throws
 * IllegalArgumentException for an unknown code such as 3.
 */
package jp.pelvovo.tdralert.model;

public enum ParkType {
    TDR(0),
    TDL(1),
    TDS(2);

    private final int val;
    private ParkType(int v)
    {
        this.val = v;
    }

    public int getInt()
    {
        return this.val;
    }

    public static ParkType valueOf(int v)
    {
        for (ParkType s : ParkType.values()) {
            if(s.getInt() == v)
                return s;
        }
        throw new IllegalArgumentException("no such enum object for the val: " + v);
    }
}
