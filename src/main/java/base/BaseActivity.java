package base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.di.ComponentFactory;
import app.di.UiInjector;

/**
 * Base of the app's activities. Before the framework restores anything, it builds the screen's
 * injector and hands it to injectDependencies, so the subclass's fields are set when its own
 * onCreate runs. Then it runs onLicenseCheck once per creation.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        injectDependencies(ComponentFactory.INSTANCE.activityComponent(this));
        super.onCreate(savedInstanceState);
        onLicenseCheck();
    }

    protected abstract void injectDependencies(UiInjector activityComponent);

    /**
     * Hook for the subclasses' periodic checks; nothing to check here.
     */
    protected void onLicenseCheck() {
    }
}
