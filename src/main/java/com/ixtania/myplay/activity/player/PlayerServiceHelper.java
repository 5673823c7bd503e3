/*
 * Gives screens a bound connection to PlayerService and a way to end it. bindToService starts the
 * service, then binds to it through the application context and wraps that context and the
 * connection in a ServiceToken. The caller keeps the token and hands it back to unbindFromService,
 * which unbinds through the same context that bound.
 */
package com.ixtania.myplay.activity.player;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * Binds screens to the PlayerService, starting it first so that it outlives the binding.
 */
public class PlayerServiceHelper {

    /**
     * What unbindFromService needs: the context that bound and its connection.
     */
    public static class ServiceToken {
        /**
         * The exact context that bound, because unbinding has to go through it.
         */
        final ContextWrapper context;
        final ServiceConnection connection;

        ServiceToken(ContextWrapper context, ServiceConnection connection) {
            this.context = context;
            this.connection = connection;
        }
    }

    /**
     * Starts the service and binds the connection to it through the application context; null
     * when the binding fails.
     */
    public static ServiceToken bindToService(Context context, ServiceConnection connection) {
        // The application context lives as long as the process, so the binding does not hold a
        // screen that is being destroyed.
        ContextWrapper wrapper = new ContextWrapper(context.getApplicationContext());
        Intent intent = new Intent(wrapper, PlayerService.class);
        // Because the service is started as well as bound, it keeps running after the last
        // connection unbinds.
        wrapper.startService(intent);
        if (wrapper.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return new ServiceToken(wrapper, connection);
        }
        return null;
    }

    /**
     * Ends the binding of the token; a null token is ignored.
     */
    public static void unbindFromService(ServiceToken token) {
        if (token != null) {
            // Android throws IllegalArgumentException when a connection that is no longer bound is
            // unbound, so each token must be passed here only once.
            token.context.unbindService(token.connection);
        }
    }
}
