/*
 * Supplies PsaWorkerFactory objects to Dagger, building each one from the HeartbeatWorker.Factory
 * that the stored provider returns when get() runs; newInstance takes that factory directly
 * instead.
 */
package com.dalrato.newgenpsa.workers;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PsaWorkerFactory_Factory implements Factory<PsaWorkerFactory> {
  private final Provider<HeartbeatWorker.Factory> heartbeatWorkerFactoryProvider;

  public PsaWorkerFactory_Factory(
      Provider<HeartbeatWorker.Factory> heartbeatWorkerFactoryProvider) {
    this.heartbeatWorkerFactoryProvider = heartbeatWorkerFactoryProvider;
  }

  @Override
  public PsaWorkerFactory get() {
    // Each get call constructs a new PsaWorkerFactory around the provider's current result.
    return newInstance(heartbeatWorkerFactoryProvider.get());
  }

  public static PsaWorkerFactory_Factory create(
      Provider<HeartbeatWorker.Factory> heartbeatWorkerFactoryProvider) {
    return new PsaWorkerFactory_Factory(heartbeatWorkerFactoryProvider);
  }

  public static PsaWorkerFactory newInstance(HeartbeatWorker.Factory heartbeatWorkerFactory) {
    return new PsaWorkerFactory(heartbeatWorkerFactory);
  }
}
