// Part of the API server stand-in (stubs/server): the routes of the account area.
package com.ixtania.stubs.server.handlers;

import com.ixtania.stubs.server.ApiServer;

public final class AccountHandlers {

    public static void register(ApiServer server) {
    }
}
