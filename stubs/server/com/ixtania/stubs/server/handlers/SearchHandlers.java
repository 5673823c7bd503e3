// Part of the API server stand-in (stubs/server): the routes of the search area.
package com.ixtania.stubs.server.handlers;

import com.ixtania.stubs.server.ApiServer;

public final class SearchHandlers {

    public static void register(ApiServer server) {
    }
}
