package com.dalrato.newgenpsa.di

import android.app.Application
import androidx.room.Room
import com.dalrato.newgenpsa.db.AppDatabase
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class DatabaseModule {
    /**
     * Singleton: every injection point shares one AppDatabase, so one Room instance uses the file.
     */
    @Provides
    @Singleton
    fun providesAppDatabase(application: Application): AppDatabase {
        // Opening a version-1 file runs MIGRATION_1_2 first.
        return Room.databaseBuilder(application, AppDatabase::class.java, "appDatabase")
            .addMigrations(AppDatabase.MIGRATION_1_2)
            .build()
    }
}
