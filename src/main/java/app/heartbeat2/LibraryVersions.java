/*
 * Factories for components that add a LibraryVersion to the set other components depend on. One
 * carries a fixed name and version. The other reads its version from the Context through an
 * extractor when the component is created.
 */
package app.heartbeat2;

import android.content.Context;

import components.Component;
import components.ComponentContainer;
import components.Dependency;

public abstract class LibraryVersions {

    /**
     * Receives the Context, typed as Object.
     */
    public interface VersionExtractor {
        String extract(Object obj);
    }

    public static Component constantComponent(final String str, final String str2) {
        return Component.intoSet(LibraryVersion.create(str, str2), LibraryVersion.class);
    }

    public static Component contextComponent(final String str, final VersionExtractor extractor) {
        return Component.intoSetBuilder(LibraryVersion.class).add(Dependency.required(Context.class)).factory(componentContainer -> createVersion(str, extractor, componentContainer)).build();
    }

    private static LibraryVersion createVersion(String str, VersionExtractor extractor, ComponentContainer componentContainer) {
        return LibraryVersion.create(str, extractor.extract((Context) componentContainer.get(Context.class)));
    }
}
