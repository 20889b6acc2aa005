package com.melvirex;

/**
 * The kind of a push message, read from the "type" number of its JSON (0 when the field is missing).
 * Numbers follow the order below; an unknown number reads as NORMAL.
 */
public enum PushType {
    NORMAL, MESSAGE, BANNER, DYNAMIC;

    public static PushType valueOf(int type) {
        PushType[] types = values();
        if (type >= 0 && type < types.length) {
            return types[type];
        }
        return NORMAL;
    }
}
