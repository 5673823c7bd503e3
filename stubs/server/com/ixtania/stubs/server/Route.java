// Part of the API server stand-in (stubs/server): the handler of one routed path prefix.
package com.ixtania.stubs.server;

/** Answers the requests whose path starts with the prefix it was routed under (see {@link ApiServer#route}). */
@FunctionalInterface
public interface Route {

    Reply handle(Call call) throws Exception;
}
