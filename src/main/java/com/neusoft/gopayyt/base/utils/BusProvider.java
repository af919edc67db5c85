package com.neusoft.gopayyt.base.utils;

import com.squareup.otto.Bus;

/**
 * The app's one event bus (otto).
 */
public final class BusProvider {

    /**
     * A default Bus enforces the main thread for register and post.
     */
    private static final Bus BUS = new Bus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
