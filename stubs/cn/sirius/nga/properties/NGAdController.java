// Stand-in for the NGA (Aligames) ad SDK: a loaded ad handed to onReadyAd.
package cn.sirius.nga.properties;

public interface NGAdController {
}
