/*
 * Builds and holds the app's dependency graph, using Dagger's provider classes. The builder takes
 * the Application. The component creates its three modules and wires every provider once in
 * initialize(), then injects NewgenPsaApp with a DispatchingAndroidInjector and a
 * PsaWorkerFactory. Each of the eight activity and service classes is mapped to a provider of a
 * small factory. When injection is dispatched for one of them, that factory creates a subcomponent
 * that keeps only the parent and fills the instance's fields from the parent's providers. Objects
 * behind DoubleCheck providers (executors, HTTP client, web service, database, repository,
 * ViewModelFactory) are created once per component and shared by every subcomponent.
 */
package com.dalrato.newgenpsa.di;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.lifecycle.ViewModel;

import com.google.common.collect.ImmutableMap;
import com.dalrato.newgenpsa.AppExecutors;
import com.dalrato.newgenpsa.AppExecutors_Factory;
import com.dalrato.newgenpsa.NewgenPsaApp;
import com.dalrato.newgenpsa.NewgenPsaApp_MembersInjector;
import com.dalrato.newgenpsa.db.AppDatabase;
import com.dalrato.newgenpsa.di.ActivitiesModule_ContributeBluetoothActivity.BluetoothActivitySubcomponent;
import com.dalrato.newgenpsa.di.ActivitiesModule_ContributeLoginActivity.LoginActivitySubcomponent;
import com.dalrato.newgenpsa.di.ActivitiesModule_ContributeMainActivity.MainActivitySubcomponent;
import com.dalrato.newgenpsa.di.ActivitiesModule_ContributePrivacyPolicyActivity.PrivacyPolicyActivitySubcomponent;
import com.dalrato.newgenpsa.di.ServicesModule_ContributeBluetoothService.BluetoothServiceSubcomponent;
import com.dalrato.newgenpsa.di.ServicesModule_ContributeLocationUpdateJobService.LocationUpdateJobServiceSubcomponent;
import com.dalrato.newgenpsa.di.ServicesModule_ContributeMyFirebaseMessagingService.MyFirebaseMessagingServiceSubcomponent;
import com.dalrato.newgenpsa.di.ServicesModule_ContributePanicCacheJobService.PanicCacheJobServiceSubcomponent;
import com.dalrato.newgenpsa.repo.PsaRepository;
import com.dalrato.newgenpsa.repo.PsaRepository_Factory;
import com.dalrato.newgenpsa.service.BluetoothService;
import com.dalrato.newgenpsa.service.BluetoothService_MembersInjector;
import com.dalrato.newgenpsa.service.LocationUpdateJobService;
import com.dalrato.newgenpsa.service.LocationUpdateJobService_MembersInjector;
import com.dalrato.newgenpsa.service.MyFirebaseMessagingService;
import com.dalrato.newgenpsa.service.MyFirebaseMessagingService_MembersInjector;
import com.dalrato.newgenpsa.service.PanicCacheJobService;
import com.dalrato.newgenpsa.service.PanicCacheJobService_MembersInjector;
import com.dalrato.newgenpsa.ui.BluetoothActivity;
import com.dalrato.newgenpsa.ui.BluetoothActivity_MembersInjector;
import com.dalrato.newgenpsa.ui.LoginActivity;
import com.dalrato.newgenpsa.ui.LoginActivity_MembersInjector;
import com.dalrato.newgenpsa.ui.MainActivity;
import com.dalrato.newgenpsa.ui.MainActivity_MembersInjector;
import com.dalrato.newgenpsa.ui.PrivacyPolicyActivity;
import com.dalrato.newgenpsa.ui.PrivacyPolicyActivity_MembersInjector;
import com.dalrato.newgenpsa.ui.notify.Notifier;
import com.dalrato.newgenpsa.util.LocationHelper;
import com.dalrato.newgenpsa.viewmodel.PsaViewModel;
import com.dalrato.newgenpsa.viewmodel.PsaViewModel_Factory;
import com.dalrato.newgenpsa.viewmodel.ViewModelFactory;
import com.dalrato.newgenpsa.viewmodel.ViewModelFactory_Factory;
import com.dalrato.newgenpsa.workers.HeartbeatWorker;
import com.dalrato.newgenpsa.workers.HeartbeatWorker_Factory;
import com.dalrato.newgenpsa.workers.HeartbeatWorker_Factory_Impl;
import com.dalrato.newgenpsa.workers.PsaWorkerFactory;
import com.dalrato.newgenpsa.ws.PsaWebService;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Entry point of the graph; nothing outside reaches the component except through builder(), and
 * all other types here are private nested classes.
 */
@SuppressWarnings({
        "unchecked",
        "rawtypes"
})
public final class DaggerAppComponent {
    // Not instantiable; the class serves only as a holder for builder() and the nested
    // implementations.
    private DaggerAppComponent() {
    }

    // Each call returns a new Builder, so each build() yields an independent graph with its own
    // set of singletons.
    public static AppComponent.Builder builder() {
        return new Builder();
    }

    // Collects the single required input, the Application, before build() creates the component.
    private static final class Builder implements AppComponent.Builder {
        private Application application;

        @Override
        public Builder application(Application application) {
            // A null Application fails here with a NullPointerException, at the moment it is set
            // rather than later in build().
            this.application = Preconditions.<Application>checkNotNull(application);
            return this;
        }

        @Override
        public AppComponent build() {
            // If application() was never called the field is still null and this throws, so a
            // component can never exist without an Application.
            Preconditions.<Application>checkBuilderRequirement(application, Application.class);
            // Fresh module instances are made on every build, so module-level state is scoped to
            // the returned component.
            return new AppComponentImpl(new DatabaseModule(), new SharedPreferenceModule(), new WebServiceModule(), application);
        }
    }

    // Owns every provider field; the scope of each DoubleCheck singleton is this instance, and
    // subcomponents read its fields directly.
    private static final class AppComponentImpl implements AppComponent {
        /**
         * Named self-reference so the anonymous Provider classes in initialize() can pass the
         * component on; inside them a plain this would mean the Provider itself.
         */
        private final AppComponentImpl appComponentImpl = this;

        /**
         * The eight subcomponent factory providers are not cached: each get() builds a new
         * lightweight factory that holds only this component.
         */
        private Provider<MainActivitySubcomponent.Factory> mainActivitySubcomponentFactoryProvider;

        private Provider<LoginActivitySubcomponent.Factory> loginActivitySubcomponentFactoryProvider;

        private Provider<BluetoothActivitySubcomponent.Factory> bluetoothActivitySubcomponentFactoryProvider;

        private Provider<PrivacyPolicyActivitySubcomponent.Factory> privacyPolicyActivitySubcomponentFactoryProvider;

        private Provider<BluetoothServiceSubcomponent.Factory> bluetoothServiceSubcomponentFactoryProvider;

        private Provider<LocationUpdateJobServiceSubcomponent.Factory> locationUpdateJobServiceSubcomponentFactoryProvider;

        private Provider<PanicCacheJobServiceSubcomponent.Factory> panicCacheJobServiceSubcomponentFactoryProvider;

        private Provider<MyFirebaseMessagingServiceSubcomponent.Factory> myFirebaseMessagingServiceSubcomponentFactoryProvider;

        /**
         * Cached after first use through DoubleCheck; the repository and the heartbeat worker
         * receive this same provider.
         */
        private Provider<AppExecutors> appExecutorsProvider;

        private Provider<OkHttpClient> provideOkHttpClient$app_releaseProvider;

        /**
         * Backed by the OkHttpClient provider, so the client is built when the web service is
         * first requested.
         */
        private Provider<PsaWebService> provideRetrofit$app_releaseProvider;

        private Provider<Application> applicationProvider;

        private Provider<SharedPreferences> providesSharedPreferencesProvider;

        /**
         * Not a Provider itself; it builds a HeartbeatWorker from its three dependency providers
         * plus the per-worker arguments passed in through factoryProvider.
         */
        private HeartbeatWorker_Factory heartbeatWorkerProvider;

        /**
         * Adapts heartbeatWorkerProvider to the HeartbeatWorker.Factory interface that
         * PsaWorkerFactory expects.
         */
        private Provider<HeartbeatWorker.Factory> factoryProvider;

        private Provider<AppDatabase> providesAppDatabaseProvider;

        private Provider<Notifier> providesNotifierProvider;

        private Provider<PsaRepository> psaRepositoryProvider;

        private Provider<PsaViewModel> psaViewModelProvider;

        /**
         * Maps each ViewModel class to a provider of it; ViewModelFactory looks up classes here,
         * and only PsaViewModel is registered.
         */
        private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

        private Provider<ViewModelFactory> viewModelFactoryProvider;

        /**
         * Kept alongside application so the direct helper methods below can call module methods
         * without going through provider objects.
         */
        private final SharedPreferenceModule sharedPreferenceModule;

        private final Application application;

        /**
         * Fields are assigned before initialize() runs; no dependency object is created here, only
         * providers, so construction does no real work.
         */
        private AppComponentImpl(DatabaseModule databaseModuleParam,
                SharedPreferenceModule sharedPreferenceModuleParam,
                WebServiceModule webServiceModuleParam, Application applicationParam) {
            sharedPreferenceModule = sharedPreferenceModuleParam;
            application = applicationParam;
            initialize(databaseModuleParam, sharedPreferenceModuleParam, webServiceModuleParam, applicationParam);
        }

        /**
         * Called on every dispatching-injector build, so each call makes a new eight-entry
         * ImmutableMap; the raw casts let the specific factory providers fit the shared
         * AndroidInjector.Factory value type. A class missing from this map has no injector here.
         */
        private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> mapOfClassOfAndProviderOfAndroidInjectorFactoryOf(
                ) {
            return ImmutableMap.<Class<?>, Provider<AndroidInjector.Factory<?>>>builderWithExpectedSize(8).put(MainActivity.class, (Provider) mainActivitySubcomponentFactoryProvider).put(LoginActivity.class, (Provider) loginActivitySubcomponentFactoryProvider).put(BluetoothActivity.class, (Provider) bluetoothActivitySubcomponentFactoryProvider).put(PrivacyPolicyActivity.class, (Provider) privacyPolicyActivitySubcomponentFactoryProvider).put(BluetoothService.class, (Provider) bluetoothServiceSubcomponentFactoryProvider).put(LocationUpdateJobService.class, (Provider) locationUpdateJobServiceSubcomponentFactoryProvider).put(PanicCacheJobService.class, (Provider) panicCacheJobServiceSubcomponentFactoryProvider).put(MyFirebaseMessagingService.class, (Provider) myFirebaseMessagingServiceSubcomponentFactoryProvider).build();
        }

        private DispatchingAndroidInjector<Object> dispatchingAndroidInjectorOfObject() {
            // The second, string-keyed map is empty, so lookups rely only on the class-keyed map
            // above.
            return DispatchingAndroidInjector_Factory.newInstance(mapOfClassOfAndProviderOfAndroidInjectorFactoryOf(), ImmutableMap.<String, Provider<AndroidInjector.Factory<?>>>of());
        }

        /**
         * Creates a new PsaWorkerFactory per call, but the HeartbeatWorker.Factory it wraps is the
         * same adapter over shared providers.
         */
        private PsaWorkerFactory psaWorkerFactory() {
            return new PsaWorkerFactory(factoryProvider.get());
        }

        /**
         * Calls the module method directly each time, so every injection target gets whatever the
         * module returns on that call; there is no caching here.
         */
        private LocationHelper locationHelper() {
            return SharedPreferenceModule_ProvidesLocationHelperFactory.providesLocationHelper(sharedPreferenceModule, application);
        }

        /**
         * Used only for PrivacyPolicyActivity injection; other consumers get SharedPreferences
         * through providesSharedPreferencesProvider instead.
         */
        private SharedPreferences sharedPreferences() {
            return SharedPreferenceModule_ProvidesSharedPreferencesFactory.providesSharedPreferences(sharedPreferenceModule, application);
        }

        /**
         * Direct module call used when injecting the location-update job service and the messaging
         * service.
         */
        private Notifier notifier() {
            return SharedPreferenceModule_ProvidesNotifierFactory.providesNotifier(sharedPreferenceModule, application);
        }

        @SuppressWarnings("unchecked")
        private void initialize(final DatabaseModule databaseModuleParam,
                final SharedPreferenceModule sharedPreferenceModuleParam,
                final WebServiceModule webServiceModuleParam, final Application applicationParam) {
            // Each get() returns a new MainActivitySubcomponentFactory bound to this component;
            // the same pattern repeats for the other seven classes below.
            this.mainActivitySubcomponentFactoryProvider = new Provider<MainActivitySubcomponent.Factory>() {
                @Override
                public MainActivitySubcomponent.Factory get() {
                    return new MainActivitySubcomponentFactory(appComponentImpl);
                }
            };
            this.loginActivitySubcomponentFactoryProvider = new Provider<LoginActivitySubcomponent.Factory>() {
                @Override
                public LoginActivitySubcomponent.Factory get() {
                    return new LoginActivitySubcomponentFactory(appComponentImpl);
                }
            };
            this.bluetoothActivitySubcomponentFactoryProvider = new Provider<BluetoothActivitySubcomponent.Factory>() {
                @Override
                public BluetoothActivitySubcomponent.Factory get() {
                    return new BluetoothActivitySubcomponentFactory(appComponentImpl);
                }
            };
            this.privacyPolicyActivitySubcomponentFactoryProvider = new Provider<PrivacyPolicyActivitySubcomponent.Factory>() {
                @Override
                public PrivacyPolicyActivitySubcomponent.Factory get() {
                    return new PrivacyPolicyActivitySubcomponentFactory(appComponentImpl);
                }
            };
            this.bluetoothServiceSubcomponentFactoryProvider = new Provider<BluetoothServiceSubcomponent.Factory>() {
                @Override
                public BluetoothServiceSubcomponent.Factory get() {
                    return new BluetoothServiceSubcomponentFactory(appComponentImpl);
                }
            };
            this.locationUpdateJobServiceSubcomponentFactoryProvider = new Provider<LocationUpdateJobServiceSubcomponent.Factory>() {
                @Override
                public LocationUpdateJobServiceSubcomponent.Factory get() {
                    return new LocationUpdateJobServiceSubcomponentFactory(appComponentImpl);
                }
            };
            this.panicCacheJobServiceSubcomponentFactoryProvider = new Provider<PanicCacheJobServiceSubcomponent.Factory>() {
                @Override
                public PanicCacheJobServiceSubcomponent.Factory get() {
                    return new PanicCacheJobServiceSubcomponentFactory(appComponentImpl);
                }
            };
            this.myFirebaseMessagingServiceSubcomponentFactoryProvider = new Provider<MyFirebaseMessagingServiceSubcomponent.Factory>() {
                @Override
                public MyFirebaseMessagingServiceSubcomponent.Factory get() {
                    return new MyFirebaseMessagingServiceSubcomponentFactory(appComponentImpl);
                }
            };
            // DoubleCheck caches the first result and returns it on later get() calls, so one
            // AppExecutors exists per component.
            this.appExecutorsProvider = DoubleCheck.provider((Provider) AppExecutors_Factory.create());
            // Must be assigned before the next line, which captures this field's current value; a
            // null field there would only surface as a NullPointerException on the first get().
            this.provideOkHttpClient$app_releaseProvider = DoubleCheck.provider((Provider) WebServiceModule_ProvideOkHttpClient$app_releaseFactory.create(webServiceModuleParam));
            // The web service provider holds the OkHttpClient provider, so both stay singletons
            // and the client is created at most once even if requested from several places.
            this.provideRetrofit$app_releaseProvider = DoubleCheck.provider((Provider) WebServiceModule_ProvideRetrofit$app_releaseFactory.create(webServiceModuleParam, provideOkHttpClient$app_releaseProvider));
            // Wraps the already-built Application so it can feed providers; get() returns that
            // same object.
            this.applicationProvider = InstanceFactory.create(applicationParam);
            // These providers are not wrapped in DoubleCheck, so they call the module method on
            // every get(). Whether that method returns the same SharedPreferences or Notifier each
            // time depends on the module, not on this class. AppDatabase's provider is a DoubleCheck.
            this.providesSharedPreferencesProvider = SharedPreferenceModule_ProvidesSharedPreferencesFactory.create(sharedPreferenceModuleParam, applicationProvider);
            // Needs the executors, web service and SharedPreferences providers to be assigned
            // first; each worker creation pulls from them again.
            this.heartbeatWorkerProvider = HeartbeatWorker_Factory.create(appExecutorsProvider, provideRetrofit$app_releaseProvider, providesSharedPreferencesProvider);
            // Raw cast because the Impl's type is only known here as a HeartbeatWorker.Factory
            // provider.
            this.factoryProvider = (Provider)HeartbeatWorker_Factory_Impl.create(heartbeatWorkerProvider);
            // One database per component; it needs applicationProvider, which is why that provider
            // is assigned earlier.
            this.providesAppDatabaseProvider = DoubleCheck.provider((Provider) DatabaseModule_ProvidesAppDatabaseFactory.create(databaseModuleParam, applicationProvider));
            this.providesNotifierProvider = SharedPreferenceModule_ProvidesNotifierFactory.create(sharedPreferenceModuleParam, applicationProvider);
            // The repository is built on first get() from five providers and then cached, so the
            // SharedPreferences and Notifier it receives are the ones returned at that first call.
            this.psaRepositoryProvider = DoubleCheck.provider((Provider) PsaRepository_Factory.create(providesAppDatabaseProvider, providesSharedPreferencesProvider, provideRetrofit$app_releaseProvider, appExecutorsProvider, providesNotifierProvider));
            // Not cached: every get() creates a new PsaViewModel, but all of them share the single
            // cached repository.
            this.psaViewModelProvider = PsaViewModel_Factory.create(psaRepositoryProvider);
            // Sized for one entry and stores the provider, not a ViewModel, so instances are only
            // made when the factory asks for one.
            this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(PsaViewModel.class, (Provider) psaViewModelProvider).build();
            // A single ViewModelFactory is shared by all activities, while the ViewModels it
            // supplies still come from the uncached provider above.
            this.viewModelFactoryProvider = DoubleCheck.provider((Provider) ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider));
        }

        @Override
        public void inject(NewgenPsaApp application) {
            // Called once the application object exists; it fills the app's injected members from
            // this graph.
            injectNewgenPsaApp(application);
        }

        private NewgenPsaApp injectNewgenPsaApp(NewgenPsaApp instance) {
            // A new dispatching injector, with its own new map, is built for this call; the app
            // then uses it to route activity and service injection.
            NewgenPsaApp_MembersInjector.injectDispatchingAndroidInjector(instance, dispatchingAndroidInjectorOfObject());
            // Resolves factoryProvider here, so the heartbeat worker factory must already be
            // wired, which the constructor guarantees.
            NewgenPsaApp_MembersInjector.injectPsaWorkerFactory(instance, psaWorkerFactory());
            return instance;
        }
    }

    // Creates a MainActivity subcomponent on demand; one is made per injected activity instance.
    private static final class MainActivitySubcomponentFactory implements MainActivitySubcomponent.Factory {
        private final AppComponentImpl appComponentImpl;

        private MainActivitySubcomponentFactory(AppComponentImpl appComponentImpl) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public MainActivitySubcomponent create(MainActivity activity) {
            // Rejects a null activity with a NullPointerException before any subcomponent is
            // created.
            Preconditions.<MainActivity>checkNotNull(activity);
            return new MainActivitySubcomponentImpl(appComponentImpl, activity);
        }
    }

    // Holds only the parent component; the activity passed to its constructor is not kept, so
    // injection reads everything from the parent.
    private static final class MainActivitySubcomponentImpl implements MainActivitySubcomponent {
        private final MainActivitySubcomponentImpl mainActivitySubcomponentImpl = this;

        private final AppComponentImpl appComponentImpl;

        private MainActivitySubcomponentImpl(AppComponentImpl appComponentImpl, MainActivity activity) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public void inject(MainActivity activity) {
            injectMainActivity(activity);
        }

        private MainActivity injectMainActivity(MainActivity instance) {
            // Gets the shared ViewModelFactory, then a LocationHelper produced by a fresh module
            // call for this activity.
            MainActivity_MembersInjector.injectViewModelFactory(instance, appComponentImpl.viewModelFactoryProvider.get());
            MainActivity_MembersInjector.injectLocationHelper(instance, appComponentImpl.locationHelper());
            return instance;
        }
    }

    // Same shape as the MainActivity factory, for LoginActivity.
    private static final class LoginActivitySubcomponentFactory implements LoginActivitySubcomponent.Factory {
        private final AppComponentImpl appComponentImpl;

        private LoginActivitySubcomponentFactory(AppComponentImpl appComponentImpl) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public LoginActivitySubcomponent create(LoginActivity activity) {
            // A null LoginActivity fails here instead of during injection.
            Preconditions.<LoginActivity>checkNotNull(activity);
            return new LoginActivitySubcomponentImpl(appComponentImpl, activity);
        }
    }

    private static final class LoginActivitySubcomponentImpl implements LoginActivitySubcomponent {
        private final LoginActivitySubcomponentImpl loginActivitySubcomponentImpl = this;

        private final AppComponentImpl appComponentImpl;

        private LoginActivitySubcomponentImpl(AppComponentImpl appComponentImpl, LoginActivity activity) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public void inject(LoginActivity activity) {
            injectLoginActivity(activity);
        }

        private LoginActivity injectLoginActivity(LoginActivity instance) {
            // The login screen receives only the shared ViewModelFactory.
            LoginActivity_MembersInjector.injectViewModelFactory(instance, appComponentImpl.viewModelFactoryProvider.get());
            return instance;
        }
    }

    // Builds a subcomponent for each BluetoothActivity being injected.
    private static final class BluetoothActivitySubcomponentFactory implements BluetoothActivitySubcomponent.Factory {
        private final AppComponentImpl appComponentImpl;

        private BluetoothActivitySubcomponentFactory(AppComponentImpl appComponentImpl) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public BluetoothActivitySubcomponent create(BluetoothActivity activity) {
            // Null check before the subcomponent is created.
            Preconditions.<BluetoothActivity>checkNotNull(activity);
            return new BluetoothActivitySubcomponentImpl(appComponentImpl, activity);
        }
    }

    private static final class BluetoothActivitySubcomponentImpl implements BluetoothActivitySubcomponent {
        private final BluetoothActivitySubcomponentImpl bluetoothActivitySubcomponentImpl = this;

        private final AppComponentImpl appComponentImpl;

        private BluetoothActivitySubcomponentImpl(AppComponentImpl appComponentImpl,
                BluetoothActivity activity) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public void inject(BluetoothActivity activity) {
            injectBluetoothActivity(activity);
        }

        private BluetoothActivity injectBluetoothActivity(BluetoothActivity instance) {
            // Receives the same ViewModelFactory singleton as the other activities.
            BluetoothActivity_MembersInjector.injectViewModelFactory(instance, appComponentImpl.viewModelFactoryProvider.get());
            return instance;
        }
    }

    // Creates a subcomponent per PrivacyPolicyActivity injection.
    private static final class PrivacyPolicyActivitySubcomponentFactory implements PrivacyPolicyActivitySubcomponent.Factory {
        private final AppComponentImpl appComponentImpl;

        private PrivacyPolicyActivitySubcomponentFactory(AppComponentImpl appComponentImpl) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public PrivacyPolicyActivitySubcomponent create(PrivacyPolicyActivity activity) {
            // Null check before the subcomponent is created.
            Preconditions.<PrivacyPolicyActivity>checkNotNull(activity);
            return new PrivacyPolicyActivitySubcomponentImpl(appComponentImpl, activity);
        }
    }

    private static final class PrivacyPolicyActivitySubcomponentImpl implements PrivacyPolicyActivitySubcomponent {
        private final PrivacyPolicyActivitySubcomponentImpl privacyPolicyActivitySubcomponentImpl = this;

        private final AppComponentImpl appComponentImpl;

        private PrivacyPolicyActivitySubcomponentImpl(AppComponentImpl appComponentImpl,
                PrivacyPolicyActivity activity) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public void inject(PrivacyPolicyActivity activity) {
            injectPrivacyPolicyActivity(activity);
        }

        private PrivacyPolicyActivity injectPrivacyPolicyActivity(PrivacyPolicyActivity instance) {
            PrivacyPolicyActivity_MembersInjector.injectViewModelFactory(instance, appComponentImpl.viewModelFactoryProvider.get());
            // Gets SharedPreferences from a direct module call, not through the provider the
            // repository and worker use.
            PrivacyPolicyActivity_MembersInjector.injectPreferences(instance, appComponentImpl.sharedPreferences());
            return instance;
        }
    }

    // Creates a subcomponent per BluetoothService injection.
    private static final class BluetoothServiceSubcomponentFactory implements BluetoothServiceSubcomponent.Factory {
        private final AppComponentImpl appComponentImpl;

        private BluetoothServiceSubcomponentFactory(AppComponentImpl appComponentImpl) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public BluetoothServiceSubcomponent create(BluetoothService service) {
            // Rejects a null service before the subcomponent is created.
            Preconditions.<BluetoothService>checkNotNull(service);
            return new BluetoothServiceSubcomponentImpl(appComponentImpl, service);
        }
    }

    private static final class BluetoothServiceSubcomponentImpl implements BluetoothServiceSubcomponent {
        private final BluetoothServiceSubcomponentImpl bluetoothServiceSubcomponentImpl = this;

        private final AppComponentImpl appComponentImpl;

        private BluetoothServiceSubcomponentImpl(AppComponentImpl appComponentImpl,
                BluetoothService service) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public void inject(BluetoothService service) {
            injectBluetoothService(service);
        }

        private BluetoothService injectBluetoothService(BluetoothService instance) {
            // The first service or dependent to call get() triggers repository creation, including
            // the database and web service it depends on; later calls reuse that instance.
            BluetoothService_MembersInjector.injectPsaRepository(instance, appComponentImpl.psaRepositoryProvider.get());
            BluetoothService_MembersInjector.injectLocationHelper(instance, appComponentImpl.locationHelper());
            return instance;
        }
    }

    // Creates a subcomponent per LocationUpdateJobService injection.
    private static final class LocationUpdateJobServiceSubcomponentFactory implements LocationUpdateJobServiceSubcomponent.Factory {
        private final AppComponentImpl appComponentImpl;

        private LocationUpdateJobServiceSubcomponentFactory(AppComponentImpl appComponentImpl) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public LocationUpdateJobServiceSubcomponent create(LocationUpdateJobService service) {
            // Null check before the subcomponent is created.
            Preconditions.<LocationUpdateJobService>checkNotNull(service);
            return new LocationUpdateJobServiceSubcomponentImpl(appComponentImpl, service);
        }
    }

    private static final class LocationUpdateJobServiceSubcomponentImpl implements LocationUpdateJobServiceSubcomponent {
        private final LocationUpdateJobServiceSubcomponentImpl locationUpdateJobServiceSubcomponentImpl = this;

        private final AppComponentImpl appComponentImpl;

        private LocationUpdateJobServiceSubcomponentImpl(AppComponentImpl appComponentImpl,
                LocationUpdateJobService service) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public void inject(LocationUpdateJobService service) {
            injectLocationUpdateJobService(service);
        }

        private LocationUpdateJobService injectLocationUpdateJobService(
                LocationUpdateJobService instance) {
            // Shares the cached repository, but the Notifier and LocationHelper on the next two
            // lines come from fresh module calls.
            LocationUpdateJobService_MembersInjector.injectPsaRepository(instance, appComponentImpl.psaRepositoryProvider.get());
            LocationUpdateJobService_MembersInjector.injectNotifier(instance, appComponentImpl.notifier());
            LocationUpdateJobService_MembersInjector.injectLocationHelper(instance, appComponentImpl.locationHelper());
            return instance;
        }
    }

    // Creates a subcomponent per PanicCacheJobService injection.
    private static final class PanicCacheJobServiceSubcomponentFactory implements PanicCacheJobServiceSubcomponent.Factory {
        private final AppComponentImpl appComponentImpl;

        private PanicCacheJobServiceSubcomponentFactory(AppComponentImpl appComponentImpl) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public PanicCacheJobServiceSubcomponent create(PanicCacheJobService service) {
            // Null check before the subcomponent is created.
            Preconditions.<PanicCacheJobService>checkNotNull(service);
            return new PanicCacheJobServiceSubcomponentImpl(appComponentImpl, service);
        }
    }

    private static final class PanicCacheJobServiceSubcomponentImpl implements PanicCacheJobServiceSubcomponent {
        private final PanicCacheJobServiceSubcomponentImpl panicCacheJobServiceSubcomponentImpl = this;

        private final AppComponentImpl appComponentImpl;

        private PanicCacheJobServiceSubcomponentImpl(AppComponentImpl appComponentImpl,
                PanicCacheJobService service) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public void inject(PanicCacheJobService service) {
            injectPanicCacheJobService(service);
        }

        private PanicCacheJobService injectPanicCacheJobService(PanicCacheJobService instance) {
            // The only dependency this job service receives is the shared repository.
            PanicCacheJobService_MembersInjector.injectPsaRepository(instance, appComponentImpl.psaRepositoryProvider.get());
            return instance;
        }
    }

    // Creates a subcomponent per MyFirebaseMessagingService injection.
    private static final class MyFirebaseMessagingServiceSubcomponentFactory implements MyFirebaseMessagingServiceSubcomponent.Factory {
        private final AppComponentImpl appComponentImpl;

        private MyFirebaseMessagingServiceSubcomponentFactory(AppComponentImpl appComponentImpl) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public MyFirebaseMessagingServiceSubcomponent create(MyFirebaseMessagingService service) {
            // Null check before the subcomponent is created.
            Preconditions.<MyFirebaseMessagingService>checkNotNull(service);
            return new MyFirebaseMessagingServiceSubcomponentImpl(appComponentImpl, service);
        }
    }

    private static final class MyFirebaseMessagingServiceSubcomponentImpl implements MyFirebaseMessagingServiceSubcomponent {
        private final MyFirebaseMessagingServiceSubcomponentImpl myFirebaseMessagingServiceSubcomponentImpl = this;

        private final AppComponentImpl appComponentImpl;

        private MyFirebaseMessagingServiceSubcomponentImpl(AppComponentImpl appComponentImpl,
                MyFirebaseMessagingService service) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public void inject(MyFirebaseMessagingService service) {
            injectMyFirebaseMessagingService(service);
        }

        private MyFirebaseMessagingService injectMyFirebaseMessagingService(
                MyFirebaseMessagingService instance) {
            // Notifier comes from a direct module call, while the repository on the next line is
            // the component-wide cached instance.
            MyFirebaseMessagingService_MembersInjector.injectNotifier(instance, appComponentImpl.notifier());
            MyFirebaseMessagingService_MembersInjector.injectPsaRepository(instance, appComponentImpl.psaRepositoryProvider.get());
            return instance;
        }
    }
}
