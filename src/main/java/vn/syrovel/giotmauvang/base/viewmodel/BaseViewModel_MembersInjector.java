/*
 * Fills the retrofitService field of a BaseViewModel, either from a held Provider through
 * injectMembers, which calls get on every injection, or directly through the static
 * injectRetrofitService, which DaggerCallRequestComponent calls with its own cached value.
 */
package vn.syrovel.giotmauvang.base.viewmodel;

import dagger.MembersInjector;

import javax.inject.Provider;

import vn.syrovel.giotmauvang.dj.setup_retrofit.RetrofitService;

public final class BaseViewModel_MembersInjector implements MembersInjector<BaseViewModel> {
    private final Provider<RetrofitService> retrofitServiceProvider;

    public BaseViewModel_MembersInjector(Provider<RetrofitService> retrofitServiceProvider) {
        this.retrofitServiceProvider = retrofitServiceProvider;
    }

    public static MembersInjector<BaseViewModel> create(Provider<RetrofitService> retrofitServiceProvider) {
        return new BaseViewModel_MembersInjector(retrofitServiceProvider);
    }

    @Override
    public void injectMembers(BaseViewModel instance) {
        injectRetrofitService(instance, retrofitServiceProvider.get());
    }

    /**
     * The field is written directly, so it cannot be private in BaseViewModel; there is no null
     * check, and any earlier value is overwritten.
     */
    public static void injectRetrofitService(BaseViewModel instance, RetrofitService retrofitService) {
        instance.retrofitService = retrofitService;
    }
}
