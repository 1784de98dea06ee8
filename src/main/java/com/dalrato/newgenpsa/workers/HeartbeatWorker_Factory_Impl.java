/*
 * Adapts HeartbeatWorker_Factory to the HeartbeatWorker.Factory interface by forwarding the
 * context and parameters to the delegate's get.
 */
package com.dalrato.newgenpsa.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class HeartbeatWorker_Factory_Impl implements HeartbeatWorker.Factory {
  private final HeartbeatWorker_Factory delegateFactory;

  HeartbeatWorker_Factory_Impl(HeartbeatWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public HeartbeatWorker create(Context appContext, WorkerParameters params) {
    return delegateFactory.get(appContext, params);
  }

  public static Provider<HeartbeatWorker.Factory> create(HeartbeatWorker_Factory delegateFactory) {
    // Wraps one adapter in an InstanceFactory, so every get on the returned provider yields that
    // same adapter object.
    return InstanceFactory.create(new HeartbeatWorker_Factory_Impl(delegateFactory));
  }
}
