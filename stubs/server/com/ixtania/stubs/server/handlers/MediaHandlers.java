// Part of the API server stand-in (stubs/server): the routes of the media area.
package com.ixtania.stubs.server.handlers;

import com.ixtania.stubs.server.ApiServer;

public final class MediaHandlers {

    public static void register(ApiServer server) {
    }
}
