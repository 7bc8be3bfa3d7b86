/*
 * Codes restaurant styles as 0 through 4 for RestaurantDef's "type" field; valueOf(int) returns
 * the matching constant or throws IllegalArgumentException, aborting that definition's parsing.
 */
package jp.pelvovo.tdralert.model;

public enum RestaurantType {
    SNACK(0),
    TABLE(1),
    BUFFETERIA(2),
    BUFFET(3),
    COUNTER(4);

    private final int val;
    private RestaurantType(int v)
    {
        this.val = v;
    }

    public int getInt()
    {
        return this.val;
    }

    public static RestaurantType valueOf(int v)
    {
        for (RestaurantType s : RestaurantType.values()) {
            if(s.getInt() == v)
                return s;
        }
        throw new IllegalArgumentException("no such enum object for the val: " + v);
    }
}
