package com.dalrato.newgenpsa.di;

import android.app.Application;

import com.dalrato.newgenpsa.db.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies AppDatabase by calling DatabaseModule.providesAppDatabase with the Application. Nothing
 * is kept here, so each get() calls the module again; the component wraps it in DoubleCheck.
 */
public final class DatabaseModule_ProvidesAppDatabaseFactory implements Factory<AppDatabase> {
  private final DatabaseModule module;

  private final Provider<Application> applicationProvider;

  public DatabaseModule_ProvidesAppDatabaseFactory(DatabaseModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AppDatabase get() {
    return providesAppDatabase(module, applicationProvider.get());
  }

  public static DatabaseModule_ProvidesAppDatabaseFactory create(DatabaseModule module,
      Provider<Application> applicationProvider) {
    return new DatabaseModule_ProvidesAppDatabaseFactory(module, applicationProvider);
  }

  public static AppDatabase providesAppDatabase(DatabaseModule instance, Application application) {
    // A null from the module method throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.providesAppDatabase(application));
  }
}
