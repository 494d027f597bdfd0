/*
 * Callback with a success path and an error path, each taking an untyped payload.
 */
package hti.thermal.imager.manager.api;

public interface LWCallBack {
    public void finish(Object info);
    public void error(Object info);
}
