// Stand-in for the NGA (Aligames) ad SDK: reward-video callbacks, all on the main looper.
package cn.sirius.nga.properties;

public interface NGAVideoListener {
    void onRequestAd();

    <T extends NGAdController> void onReadyAd(T adController);

    void onShowAd();

    void onClickAd();

    void onCompletedAd();

    void onCloseAd();

    void onErrorAd(int errorCode, String message);
}
