// Stand-in for the UC (Aligames) game SDK: key/value parameters of SDK calls.
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;
}
