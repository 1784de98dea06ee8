/*
 * Reads, inserts and deletes Panic rows. Every call is blocking, and the database is built without
 * allowing main-thread queries, so Room throws if any of them run on the UI thread.
 */
package com.dalrato.newgenpsa.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dalrato.newgenpsa.vo.Panic

@Dao
interface PanicDao {
    @Query("SELECT * FROM Panic")
    fun getAll(): List<Panic>

    /**
     * With REPLACE, a Panic whose id already exists overwrites the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(panic: Panic)

    @Delete
    fun delete(panic: Panic)

    @Query("DELETE FROM Panic")
    fun clearAll()
}
