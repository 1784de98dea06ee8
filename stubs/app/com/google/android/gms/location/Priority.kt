/*
 * Stand-in for Play services' location Priority: the accuracy a request asks for.
 */
package com.google.android.gms.location

object Priority {
    const val PRIORITY_HIGH_ACCURACY = 100
    const val PRIORITY_BALANCED_POWER_ACCURACY = 102
}
