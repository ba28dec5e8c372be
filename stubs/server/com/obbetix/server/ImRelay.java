/*
 * Replacement for the Tencent IM service's server side, which can't be had: the registration point of the IM relay
 * that the TIM stand-in (stubs/java/com/tencent) talks to. Empty here; the relay is added in this class later.
 */
package com.obbetix.server;

import com.sun.net.httpserver.HttpServer;

final class ImRelay {
    /** Called once by Server.start(): the relay registers its routes (Server.on) or its own contexts here. */
    static void register(HttpServer http) {
    }

    /** Posts a custom message (MZCustomIMMessage: event, data = JSON text) into a room's IM group. */
    static void custom(String groupId, String event, String data) {
    }
}
