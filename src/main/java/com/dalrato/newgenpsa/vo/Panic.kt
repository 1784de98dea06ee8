package com.dalrato.newgenpsa.vo

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A panic waiting to be sent; the columns match AppDatabase.MIGRATION_1_2. generated is in
 * seconds.
 */
@Entity
data class Panic(
    @PrimaryKey(autoGenerate = true) val id: Int,
    val lat: Double,
    val lng: Double,
    val generated: Long
)
