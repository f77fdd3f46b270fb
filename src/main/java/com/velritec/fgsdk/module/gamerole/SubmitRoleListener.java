/*
 * Callback for submitting a role, with argument-free success and failure methods.
 */
package com.velritec.fgsdk.module.gamerole;

public interface SubmitRoleListener {
    void onSuccess();
    void onFaild();
}
