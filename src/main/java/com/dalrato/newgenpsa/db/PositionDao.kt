/*
 * Reads, inserts and deletes Position rows. Each call is blocking, and Room throws if it runs on
 * the UI thread, since the database builder does not allow main-thread queries.
 */
package com.dalrato.newgenpsa.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dalrato.newgenpsa.vo.Position

@Dao
interface PositionDao {
    @Query("SELECT * FROM Position")
    fun getAll(): List<Position>

    /**
     * A Position whose primary key already exists overwrites the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(position: Position)

    @Delete
    fun delete(position: Position)

    @Query("DELETE FROM Position")
    fun clearAll()
}
