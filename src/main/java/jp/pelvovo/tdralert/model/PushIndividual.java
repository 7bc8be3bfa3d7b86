/*
 * Encodes a per-item push setting as 0, 1 or 2; Restaurant, Shop and Show parse their "userpush"
 * through valueOf(int), so other codes make those constructors throw.
 */
package jp.pelvovo.tdralert.model;

public enum PushIndividual {
    ON(0),
    OFF(1),
    MASTER_OFF(2);

    private final int val;
    private PushIndividual(int v)
    {
        this.val = v;
    }

    public int getInt()
    {
        return this.val;
    }

    public static PushIndividual valueOf(int v)
    {
        for (PushIndividual s : PushIndividual.values()) {
            if(s.getInt() == v)
                return s;
        }
        throw new IllegalArgumentException("no such enum object for the val: " + v);
    }
}
