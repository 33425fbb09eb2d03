/*
 * Singleton entry point that screens use to get their injector. activityComponent looks up the app
 * component through appComponent and wraps it with an ActivityModule for the given activity,
 * returning a fresh UiInjector on each call.
 */
package app.di;

import android.app.Activity;
import android.content.Context;

import com.gartaro.djapp.DJApplication;

import kotlin.jvm.internal.Intrinsics;

public final class ComponentFactory {
    public static final ComponentFactory INSTANCE = new ComponentFactory();

    private ComponentFactory() {
    }

    public final UiInjector activityComponent(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        UiInjector build =
                ActivityComponents.builder()
                .appComponent(appComponent(activity))
                .activityModule(new ActivityModule(activity)).build();
        Intrinsics.checkNotNullExpressionValue(build, "builder()\n              …\n                .build()");
        return build;
    }

    public final AppComponent appComponent(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // checkNotNullExpressionValue throws if getClient returns null, so callers never get a
        // null component.
        AppComponent clientComponent = DJApplication.getInstance(context).getClient();
        Intrinsics.checkNotNullExpressionValue(clientComponent, "getApplication(context).applicationComponent");
        return clientComponent;
    }
}
