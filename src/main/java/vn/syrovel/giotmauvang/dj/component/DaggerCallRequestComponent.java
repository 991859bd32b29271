/*
 * Supplies BaseViewModel objects with a RetrofitService. The private constructor runs initialize,
 * which wraps the static-method factory in a SingleCheck provider, so every BaseViewModel injected
 * through one component shares the same RetrofitService. create is shorthand for
 * builder().build().
 */
package vn.syrovel.giotmauvang.dj.component;

import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import javax.inject.Provider;

import vn.syrovel.giotmauvang.base.viewmodel.BaseViewModel;
import vn.syrovel.giotmauvang.base.viewmodel.BaseViewModel_MembersInjector;
import vn.syrovel.giotmauvang.dj.setup_retrofit.CallRequestProvider;
import vn.syrovel.giotmauvang.dj.setup_retrofit.CallRequestProvider_GetRetroServiceFactory;
import vn.syrovel.giotmauvang.dj.setup_retrofit.RetrofitService;

public final class DaggerCallRequestComponent implements CallRequestComponent {
    private Provider<RetrofitService> getRetroServiceProvider;
    private DaggerCallRequestComponent() {
        initialize();
    }

    public static CallRequestComponent.Builder builder() {
        return new DaggerCallRequestComponent.Builder();
    }

    public static CallRequestComponent create() {
        return builder().build();
    }

    private void initialize() {
        this.getRetroServiceProvider = SingleCheck.provider(CallRequestProvider_GetRetroServiceFactory.create());
    }

    @Override
    public void inject(BaseViewModel baseViewModel) {
        injectBaseViewModel(baseViewModel);
    }

    private BaseViewModel injectBaseViewModel(BaseViewModel instance) {
        // The first get calls CallRequestProvider.getRetroService, and later calls return that
        // cached object.
        BaseViewModel_MembersInjector.injectRetrofitService(instance, getRetroServiceProvider.get());
        return instance;
    }

    private static final class Builder implements CallRequestComponent.Builder {
        @Override
        @Deprecated
        public Builder callRequestModule(CallRequestProvider callRequestProvider) {
            // A null argument throws NullPointerException; otherwise the module is not kept, since
            // its method is static.
            Preconditions.checkNotNull(callRequestProvider);
            return this;
        }

        @Override
        public CallRequestComponent build() {
            return new DaggerCallRequestComponent();
        }
    }
}
