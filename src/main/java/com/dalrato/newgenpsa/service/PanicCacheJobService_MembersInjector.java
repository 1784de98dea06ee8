package com.dalrato.newgenpsa.service;

import com.dalrato.newgenpsa.repo.PsaRepository;

/**
 * Sets the @Inject fields of PanicCacheJobService; its subcomponent in DaggerAppComponent calls these.
 */
public final class PanicCacheJobService_MembersInjector {
  private PanicCacheJobService_MembersInjector() {
  }

  public static void injectPsaRepository(PanicCacheJobService instance, PsaRepository psaRepository) {
    instance.psaRepository = psaRepository;
  }
}
