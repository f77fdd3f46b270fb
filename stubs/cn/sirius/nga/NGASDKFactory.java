// Stand-in for the NGA (Aligames) ad SDK: hands out the single SDK instance.
package cn.sirius.nga;

public class NGASDKFactory {

    private static NGASDK sdk;

    private NGASDKFactory() {
    }

    public static synchronized NGASDK getNGASDK() {
        if (sdk == null) {
            sdk = new NGASDK();
        }
        return sdk;
    }
}
