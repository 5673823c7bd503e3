// Part of the API server stand-in (stubs/server): the routes of the home area.
package com.ixtania.stubs.server.handlers;

import com.ixtania.stubs.server.ApiServer;

public final class HomeHandlers {

    public static void register(ApiServer server) {
    }
}
