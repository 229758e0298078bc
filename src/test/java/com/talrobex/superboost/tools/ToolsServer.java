package com.talrobex.superboost.tools;

import com.talrobex.superboost.ad.ServiceConfigHelper;
import com.talrobex.superboost.server.standin.ServerStandIn;

import java.lang.reflect.Field;

/**
 * Starts the server stand-in for a test whose activities fetch the server config.
 */
final class ToolsServer {
    private ToolsServer() {
    }

    static ServerStandIn start() throws Exception {
        ServerStandIn server = ServerStandIn.start();
        // The config request is skipped within 5 s of the last one, which may be another test's
        // start in this JVM.
        Field last = ServiceConfigHelper.class.getDeclaredField("lastRequestTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        return server;
    }
}
