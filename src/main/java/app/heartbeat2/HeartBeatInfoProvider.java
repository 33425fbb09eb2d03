/*
 * Builds a heartbeat header string that lists library names and versions. The component declares a
 * dependency on the set of LibraryVersion entries. Its factory passes that set and the registrar
 * singleton to the constructor, which formats the set once. Each header call appends the
 * registrar's currently registered versions after a space, when there are any.
 */
package app.heartbeat2;

import java.util.Iterator;
import java.util.Set;

import components.Component;
import components.ComponentContainer;
import components.Dependency;

public class HeartBeatInfoProvider implements HeartBeatInfo {
    private final String libraryVersions;
    private final LibraryVersionRegistrar heartBeatStore;


    HeartBeatInfoProvider(Set<LibraryVersion> set, LibraryVersionRegistrar heartBeatStore) {
        this.libraryVersions = formatLibraries(set);
        this.heartBeatStore = heartBeatStore;
    }

    public static Component component() {
        return Component.builder(HeartBeatInfo.class).add(Dependency.setOf(LibraryVersion.class)).factory(componentContainer -> create(componentContainer)).build();
    }

    private static HeartBeatInfo create(ComponentContainer componentContainer) {
        return new HeartBeatInfoProvider(componentContainer.setOf(LibraryVersion.class), LibraryVersionRegistrar.getInstance());
    }

    /**
     * Joins entries as name/version separated by single spaces, for example a/1 b/2, with no
     * trailing space; an empty set gives an empty string.
     */
    private static String formatLibraries(Set<LibraryVersion> set) {
        StringBuilder sb = new StringBuilder();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            LibraryVersion library = (LibraryVersion) it.next();
            sb.append(library.getLibraryName());
            sb.append('/');
            sb.append(library.getVersion());
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }


    @Override
    public String getHeartBeatHeader() {
        if (this.heartBeatStore.getRegisteredVersions().isEmpty()) {
            return this.libraryVersions;
        }
        return this.libraryVersions + ' ' + formatLibraries(this.heartBeatStore.getRegisteredVersions());
    }
}
