/*
 * Answers heartbeat-scope queries from a lazily created storage object. component registers a
 * factory that needs a Context and the Publisher set. That factory builds an instance whose
 * provider creates the storage only on first use. getStatus reads the current time once and asks
 * the storage whether the SDK heartbeat for the key and the global heartbeat are active. It then
 * combines the two answers into one Scope.
 */
package app.heartbeat;

import android.content.Context;

import app.component.LazyProvider;
import app.listener.ChangeEvent;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import u1.d_2;
import u1.e_2;
import u1.q_2;

public class HeartbeatInfoImpl implements HeartbeatInfo {

    private ChangeEvent provider;
    private final Set sdkNames;
    private final Executor executor;

    private static final ThreadFactory threadFactory = (runnable) -> newThread(runnable);

    private HeartbeatInfoImpl(Context context, Set sdkNames) {
        // The pool keeps no core thread and at most one thread, so queued work runs one task at a
        // time on a single named thread. That thread ends after 30 seconds idle, and the queue is
        // unbounded.
        this(new LazyProvider(() -> createStorage(context)), sdkNames, new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory));
    }

    public static d_2 component() {
        return d_2.c(HeartbeatInfo.class)
                .b(q_2.i(Context.class))
                .b(q_2.j(Publisher.class))
                .e((container) -> create(container)).c();
    }

    private static HeartbeatInfo create(e_2 container) {
        return new HeartbeatInfoImpl((Context) container.get(Context.class), container.a(Publisher.class));
    }

    private static ManagerType createStorage(Context context) {
        return ManagerType.create(context);
    }

    private static Thread newThread(Runnable runnable) {
        return new Thread(runnable, "heartbeat-information-executor");
    }

    @Override
    public HeartbeatInfo.Scope getStatus(String apiKey) {
        // One timestamp serves both checks so they judge the same moment; e.g. only the global
        // heartbeat active gives GLOBAL.
        long millis = System.currentTimeMillis();
        boolean sdkHeartbeat = ((ManagerType)this.provider.get()).isSdkActive(apiKey, millis);
        boolean globalHeartbeat = ((ManagerType)this.provider.get()).isGlobalActive(millis);
        if (sdkHeartbeat && globalHeartbeat) {
            return HeartbeatInfo.Scope.COMBINED;
        } else if (globalHeartbeat) {
            return HeartbeatInfo.Scope.GLOBAL;
        } else if (sdkHeartbeat) {
            return HeartbeatInfo.Scope.SDK;
        } else {
            return HeartbeatInfo.Scope.NONE;
        }
    }

    HeartbeatInfoImpl(ChangeEvent storageProvider, Set heartbeatPublishers, Executor executor) {
        this.provider = storageProvider;
        this.sdkNames = heartbeatPublishers;
        this.executor = executor;
    }
}
