/*
 * Exposes the static ApiClientModule.client$app_release as a Factory<Retrofit>. create returns one
 * shared stateless instance held in InstanceHolder. get adds no caching, so every call reaches the
 * module method, and a null result throws NullPointerException with the given message.
 */
package vn.syrovel.giotmauvang.dj.setup_retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.Retrofit;

public final class ApiClientModule_Client$app_releaseFactory implements Factory<Retrofit> {
    @Override
    public Retrofit get() {
        return client$app_release();
    }

    public static ApiClientModule_Client$app_releaseFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static Retrofit client$app_release() {
        return Preconditions.checkNotNull(ApiClientModule.client$app_release(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private static final class InstanceHolder {
        private static final ApiClientModule_Client$app_releaseFactory INSTANCE = new ApiClientModule_Client$app_releaseFactory();
    }
}
