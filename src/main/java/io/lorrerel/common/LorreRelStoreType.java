package io.lorrerel.common;

public enum LorreRelStoreType {
    NONE,
    GOOGLE,
    ONE;

    /**
     * Case-insensitive; NONE for null, "" or an unknown name.
     */
    public static LorreRelStoreType findByName(String name) {
        for (LorreRelStoreType type : values()) {
            if (type != NONE && type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return NONE;
    }
}
