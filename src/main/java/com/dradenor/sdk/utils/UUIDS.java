package com.dradenor.sdk.utils;

import java.util.UUID;

public class UUIDS {

    /**
     * A new random id, such as the tag that marks one tracked event.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }
}
