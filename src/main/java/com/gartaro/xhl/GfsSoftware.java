package com.gartaro.xhl;

import java.util.Date;

/**
 * A software licence held by a device, with the date it runs out.
 */
public class GfsSoftware {

    private final Date date;

    public GfsSoftware(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }
}
