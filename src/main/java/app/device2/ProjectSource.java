package app.device2;

import java.util.Date;

/**
 * A project source that exposes its modification time, takes a config listener and is told when
 * opened.
 */
public interface ProjectSource {
    Date getLastModified();

    void setListener(ConfigListener configListener);

    void onOpen();
}
