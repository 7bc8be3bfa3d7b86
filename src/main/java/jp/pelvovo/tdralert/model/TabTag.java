/*
 * Numbers tab identifiers 0 to 9, where MAX holds 9, the count of constants before it;
 * valueOf(int) throws IllegalArgumentException for any other value.
 */
package jp.pelvovo.tdralert.model;

public enum TabTag {
    ATTRACTION(0),
    SHOW(1),
    GREET(2),
    MAP(3),
    FASTPASS(4),
    RESTAURANT(5),
    SHOP(6),
    INFO(7),
    ETC(8),
    MAX(9);

    private final int val;
    private TabTag(int v)
    {
        this.val = v;
    }

    public int getInt()
    {
        return this.val;
    }

    public static TabTag valueOf(int v)
    {
        for (TabTag tag : TabTag.values()) {
            if(tag.getInt() == v)
                return tag;
        }
        throw new IllegalArgumentException("no such enum object for the val: " + v);
    }
}
