/*
 * Keeps the server location, request timeout and action codes as compile-time constants.
 */
package com.dalrato.newgenpsa.ws

class WebServiceConstants {

    companion object {
        private const val SERVER_FQDN = "ws.psa-server.example"
        /**
         * The trailing slash keeps relative endpoint paths appended under /ws/psa/2.0/.
         */
        const val URL = "https://$SERVER_FQDN/ws/psa/2.0/"
        /**
         * 30000 ms is 30 seconds.
         */
        const val TIMEOUT_MILLIS: Long = 30000

        const val ACTION_UNREGISTER = 50                    // 0x32
        const val ACTION_SILENT_REQUEST_FOR_NOTIFICATION = 33    // 0x21
        const val ACTION_VISIBLE_REQUEST_FOR_NOTIFICATION = 43    // 0x2b
        const val ACTION_LINK_REQUEST_FOR_NOTIFICATION = 53    // 0x35
    }
}
