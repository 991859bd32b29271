/*
 * Sets the apiInterface field of a RetrofitService, either from a held Provider through
 * injectMembers, which calls get on every injection, or directly through the static
 * injectApiInterface, which DaggerApplicationComponent calls with its cached value.
 */
package vn.syrovel.giotmauvang.dj.setup_retrofit;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RetrofitService_MembersInjector implements MembersInjector<RetrofitService> {
    private final Provider<ApiInterface> apiInterfaceProvider;

    public RetrofitService_MembersInjector(Provider<ApiInterface> apiInterfaceProvider) {
        this.apiInterfaceProvider = apiInterfaceProvider;
    }

    public static MembersInjector<RetrofitService> create(Provider<ApiInterface> apiInterfaceProvider) {
        return new RetrofitService_MembersInjector(apiInterfaceProvider);
    }

    @Override
    public void injectMembers(RetrofitService instance) {
        injectApiInterface(instance, apiInterfaceProvider.get());
    }

    /**
     * The field is written directly with no null check, so any earlier value is overwritten.
     */
    public static void injectApiInterface(RetrofitService instance, ApiInterface apiInterface) {
        instance.apiInterface = apiInterface;
    }
}
