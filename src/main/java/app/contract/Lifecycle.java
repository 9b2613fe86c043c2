/*
 * Start, stop and release hooks, with no arguments or results, that most contracts in this package
 * extend.
 */
package app.contract;

public interface Lifecycle {
    void start();

    void stop();

    void release();
}
