/*
 * Callback for loading roles; both outcomes receive a JSON object.
 */
package com.velritec.fgsdk.module.gamerole;

import org.json.JSONObject;

public interface LoadRoleListener {
    void loadSuccess(JSONObject data);
    void loadFailed(JSONObject data);
}
