/*
 * Gives out a Session; which one is up to each implementation.
 */
package app.provider;

import app.session.Session;

public interface Provider
{
    Session getSession();
}
