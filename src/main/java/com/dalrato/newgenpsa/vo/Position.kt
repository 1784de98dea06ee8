package com.dalrato.newgenpsa.vo

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A position waiting to be sent; generated is in seconds.
 */
@Entity
data class Position(
    @PrimaryKey(autoGenerate = true) val id: Int,
    val lat: Double,
    val lng: Double,
    val generated: Long
)
