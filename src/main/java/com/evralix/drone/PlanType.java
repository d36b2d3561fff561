package com.evralix.drone;

/**
 * The aircraft model. The key is what "user_last_plantype" stores (0, the default of an empty
 * store, means no known aircraft); the value names the model in preference keys.
 */
public enum PlanType {
    O2Plan_Other(0, "other"),
    O2Plan_Normal(1, "2.4G"),
    O2Plan_5_8G(2, "5.8G"),
    O2Plan_Plus(3, "O2Plus"),
    O2Plan_Gek(4, "O2X"),
    O2Plan_ByrdT(5, "ByrdT");

    private final int key;
    private final String value;

    PlanType(int key, String value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /** The type with this key; unknown keys give O2Plan_Other. */
    public static PlanType get(int key) {
        for (PlanType type : values()) {
            if (type.key == key) {
                return type;
            }
        }
        return O2Plan_Other;
    }
}
