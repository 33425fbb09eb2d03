package app.device2;

import java.util.Date;

/**
 * A project source that exposes its modification time, takes config listeners and is told when
 * opened.
 */
public interface ProjectSource {
    Date getLastModified();

    void addConfigListener(ConfigListener configListener);

    void onOpen();
}
