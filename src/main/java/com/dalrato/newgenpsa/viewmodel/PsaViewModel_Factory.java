/*
 * Supplies PsaViewModel objects to Dagger: get() asks the stored provider for a PsaRepository and
 * hands it to newInstance, which calls the constructor.
 */
package com.dalrato.newgenpsa.viewmodel;

import com.dalrato.newgenpsa.repo.PsaRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PsaViewModel_Factory implements Factory<PsaViewModel> {
  private final Provider<PsaRepository> psaRepositoryProvider;

  public PsaViewModel_Factory(Provider<PsaRepository> psaRepositoryProvider) {
    this.psaRepositoryProvider = psaRepositoryProvider;
  }

  @Override
  public PsaViewModel get() {
    // The repository is fetched on every call, so each view model gets whatever instance the
    // provider returns at that moment.
    return newInstance(psaRepositoryProvider.get());
  }

  public static PsaViewModel_Factory create(Provider<PsaRepository> psaRepositoryProvider) {
    return new PsaViewModel_Factory(psaRepositoryProvider);
  }

  public static PsaViewModel newInstance(PsaRepository psaRepository) {
    return new PsaViewModel(psaRepository);
  }
}
