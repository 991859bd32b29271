/*
 * Exposes ApiClientModule.providePostApi$app_release as a Factory<ApiInterface>: get pulls a
 * Retrofit from the held provider and passes it on. Because it carries a provider, create returns
 * a new instance on each call rather than a shared one. It does no caching itself;
 * DaggerApplicationComponent wraps it in SingleCheck.
 */
package vn.syrovel.giotmauvang.dj.setup_retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ApiClientModule_ProvidePostApi$app_releaseFactory implements Factory<ApiInterface> {
    private final Provider<Retrofit> retrofitProvider;

    public ApiClientModule_ProvidePostApi$app_releaseFactory(Provider<Retrofit> retrofitProvider) {
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public ApiInterface get() {
        return providePostApi$app_release(retrofitProvider.get());
    }

    public static ApiClientModule_ProvidePostApi$app_releaseFactory create(Provider<Retrofit> retrofitProvider) {
        return new ApiClientModule_ProvidePostApi$app_releaseFactory(retrofitProvider);
    }

    public static ApiInterface providePostApi$app_release(Retrofit retrofit) {
        // A null result from the module throws NullPointerException with this message instead of
        // passing null on.
        return Preconditions.checkNotNull(ApiClientModule.providePostApi$app_release(retrofit), "Cannot return null from a non-@Nullable @Provides method");
    }
}
