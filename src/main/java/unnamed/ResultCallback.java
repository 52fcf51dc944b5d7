/*
 * Callback for a result of any type plus an integer code.
 */
package unnamed;

public interface ResultCallback {
    void callBack(Object result, int code);
}
