package base;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import app.di.ComponentFactory;
import app.di.UiInjector;

/**
 * Base of the app's fragments. When attached, before onCreate, it calls the subclass's injection
 * hook, which asks getComponent (or getAppComponent, getUiInjector) for the screen's injector.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        injectDependencies();
    }

    /**
     * Injection hook. Subclasses override this one or inject().
     */
    protected void injectDependencies() {
        inject();
    }

    protected void inject() {
    }

    public UiInjector getComponent(Context context) {
        return ComponentFactory.INSTANCE.activityComponent((Activity) context);
    }

    public UiInjector getAppComponent(Activity activity) {
        return getComponent(activity);
    }

    public UiInjector getUiInjector(Activity activity) {
        return getComponent(activity);
    }
}
