/*
 * Declares the Room database with Position and Panic tables at schema version 2. MIGRATION_1_2
 * takes a version 1 file forward by adding the Panic table and leaves the Position rows in place.
 */
package com.dalrato.newgenpsa.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.dalrato.newgenpsa.vo.Panic
import com.dalrato.newgenpsa.vo.Position

@Database(entities = [Position::class, Panic::class], version = 2)
abstract class AppDatabase : RoomDatabase() {
    abstract fun positionDao(): PositionDao
    abstract fun panicDao(): PanicDao

    companion object {
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // These columns must match what Room expects from the Panic entity, or schema
                // validation fails when the database opens. IF NOT EXISTS makes a repeat run
                // harmless.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `Panic` " +
                            "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" +
                            ", `lat` REAL NOT NULL" +
                            ", `lng` REAL NOT NULL" +
                            ", `generated` INTEGER NOT NULL" +
                            ")"
                )
            }
        }
    }
}
