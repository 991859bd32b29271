/*
 * Exposes the static CallRequestProvider.getRetroService as a Factory<RetrofitService>. One
 * stateless instance is shared through InstanceHolder and created on the first create call. get
 * adds no caching, so the caller's SingleCheck decides how often the method runs, and a null
 * result throws NullPointerException.
 */
package vn.syrovel.giotmauvang.dj.setup_retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CallRequestProvider_GetRetroServiceFactory implements Factory<RetrofitService> {
    @Override
    public RetrofitService get() {
        return getRetroService();
    }

    public static CallRequestProvider_GetRetroServiceFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static RetrofitService getRetroService() {
        return Preconditions.checkNotNull(CallRequestProvider.getRetroService(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private static final class InstanceHolder {
        private static final CallRequestProvider_GetRetroServiceFactory INSTANCE = new CallRequestProvider_GetRetroServiceFactory();
    }
}
