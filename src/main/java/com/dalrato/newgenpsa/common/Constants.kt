/*
 * Holds shared keys and values used across the app: preference keys, notification channel IDs,
 * language text keys and timing periods in milliseconds. Everything sits in a companion object as
 * const val, so each value is inlined wherever it is used.
 */
package com.dalrato.newgenpsa.common

class Constants {
    companion object {
        const val PREFERENCES_FILE = "DALRATO"
        const val CHANNEL_ID = "com.dalrato.newgenpsa.CHANNEL_ID"
        const val CALLS_CHANNEL_ID = "com.dalrato.newgenpsa.CALLS_ID"
        const val UNREGISTER_EVENT = "2000"
        const val BLUETOOTH_DEVICE_CONNECTED = "bluetooth_device_connected"
        const val LAST_BUTTON_PRESSED = "last_button_pressed"
        const val REQUIRES_TERMS_ACCEPTANCE = "REQUIRES_TERMS_ACCEPTANCE"
        const val ASSEMBLY_DISARM = "assembly_disarm"
        /**
         * 1000 × 60 × 15 = 900,000 ms, which is 15 minutes.
         */
        const val LOCATION_UPDATE_FREQUENCY = 1000L * 60L * 15L
        /**
         * 1000 × 60 × 5 = 300,000 ms, which is 5 minutes. The next constant has the same value.
         */
        const val PANIC_CACHE_SEND_FREQUENCY = 1000L * 60L * 5L
        const val BLE_RESCAN_FREQUENCY = 1000L * 60L * 5L

        const val HAS_PANIC = "panic"
        const val HAS_BANNER = "HAS_BANNER"
        const val PHONE_NUMBER = "PHONE_NUMBER"
        const val DEFAULT_PHONE_NUMBER = "XXXXXXXXXX"

        const val TEXT_EN = "TEXT_EN"
        const val TEXT_ES = "TEXT_ES"
        const val ANDROID_TECHNOLOGY = "F"


    }

}
