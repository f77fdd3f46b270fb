// Stand-in for the NGA (Aligames) ad SDK: a loaded reward video.
package cn.sirius.nga.properties;

public interface NGAVideoController extends NGAdController {
    void showAd();
}
