/*
 * Argument-free callback for the exit-game event.
 */
package com.velritec.fgsdk.module.user.impl;

public interface UserExitGameListener {
    void onExitGame();
}
