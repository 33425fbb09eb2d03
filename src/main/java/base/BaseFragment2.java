package base;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.DialogFragment;

import app.di.ComponentFactory;
import app.di.UiInjector;

/**
 * Base of the app's dialog fragments, the DialogFragment twin of BaseFragment: when attached,
 * before onCreate, it calls inject(), which asks getComponent for the screen's injector.
 */
public abstract class BaseFragment2 extends DialogFragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        inject();
    }

    protected void inject() {
    }

    public UiInjector getComponent(Context context) {
        return ComponentFactory.INSTANCE.activityComponent((Activity) context);
    }
}
