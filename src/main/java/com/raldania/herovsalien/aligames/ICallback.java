/*
 * One-method hook that hands a boolean result back to its caller.
 */
package com.raldania.herovsalien.aligames;

public interface ICallback {
    void callback(boolean flag);
}
