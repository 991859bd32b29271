/*
 * Supplies RetrofitService objects with an ApiInterface. The private constructor runs initialize,
 * which chains two SingleCheck providers: the Retrofit provider feeds the ApiInterface factory, so
 * one component builds at most one Retrofit and one ApiInterface and reuses them on every inject.
 * The Builder takes an ApiClientModule only to null-check it, and build ignores it because the
 * module methods are called statically.
 */
package vn.syrovel.giotmauvang.dj.component;

import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import javax.inject.Provider;

import retrofit2.Retrofit;

import vn.syrovel.giotmauvang.dj.setup_retrofit.ApiClientModule;
import vn.syrovel.giotmauvang.dj.setup_retrofit.ApiClientModule_Client$app_releaseFactory;
import vn.syrovel.giotmauvang.dj.setup_retrofit.ApiClientModule_ProvidePostApi$app_releaseFactory;
import vn.syrovel.giotmauvang.dj.setup_retrofit.ApiInterface;
import vn.syrovel.giotmauvang.dj.setup_retrofit.RetrofitService;
import vn.syrovel.giotmauvang.dj.setup_retrofit.RetrofitService_MembersInjector;

public final class DaggerApplicationComponent implements ApplicationComponent {
    private Provider<Retrofit> client$app_releaseProvider;

    private Provider<ApiInterface> providePostApi$app_releaseProvider;

    private DaggerApplicationComponent() {
        initialize();
    }

    public static ApplicationComponent.Builder builder() {
        return new DaggerApplicationComponent.Builder();
    }

    public static ApplicationComponent create() {
        return new DaggerApplicationComponent.Builder().build();
    }

    private void initialize() {
        // The client provider must be assigned first, because the next line captures it; swapping
        // the two lines would hand null to the ApiInterface factory and fail on its first get.
        this.client$app_releaseProvider = SingleCheck.provider(ApiClientModule_Client$app_releaseFactory.create());
        this.providePostApi$app_releaseProvider = SingleCheck.provider(
                ApiClientModule_ProvidePostApi$app_releaseFactory.create(client$app_releaseProvider));
    }

    @Override
    public void inject(RetrofitService retrofitService) {
        injectRetrofitService(retrofitService);
    }

    private RetrofitService injectRetrofitService(RetrofitService instance) {
        // The first call creates the Retrofit and then the ApiInterface. Later calls on this
        // component reuse the cached ApiInterface, but two separate create() calls yield two
        // components with separate instances.
        RetrofitService_MembersInjector.injectApiInterface(instance, providePostApi$app_releaseProvider.get());
        return instance;
    }

    private static final class Builder implements ApplicationComponent.Builder {
        @Override
        @Deprecated
        public Builder networkModule(ApiClientModule networkModule) {
            // A null module throws NullPointerException; a non-null one is dropped.
            Preconditions.checkNotNull(networkModule);
            return this;
        }

        @Override
        public ApplicationComponent build() {
            return new DaggerApplicationComponent();
        }
    }
}
