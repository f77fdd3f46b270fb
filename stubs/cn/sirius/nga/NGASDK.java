// Stand-in for the NGA (Aligames) ad SDK: init and reward-video loading.
package cn.sirius.nga;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.sirius.nga.properties.NGAVideoController;
import cn.sirius.nga.properties.NGAVideoListener;
import cn.sirius.nga.properties.NGAVideoProperties;

import java.util.Map;

/**
 * Every callback runs in a later message on the main looper. The "video" is a plain dialog;
 * whoever watches it decides whether it is watched to the end or closed early.
 */
public class NGASDK {

    public interface InitCallback {
        void success();

        void fail(Throwable e);
    }

    private static final String TAG = "NGASDK";

    private static final int ERROR_NOT_INIT = 40001;
    private static final int ERROR_BAD_PARAMS = 40002;
    private static final int ERROR_APP_ID_MISMATCH = 40003;
    private static final int ERROR_SHOW = 40004;

    private volatile String appId;

    NGASDK() {
    }

    public void init(Activity activity, Map<String, Object> args, final InitCallback callback) {
        Object id = args == null ? null : args.get("appId");
        final String newAppId = id == null ? null : String.valueOf(id);
        final String error = TextUtils.isEmpty(newAppId) ? "appId为空，广告初始化失败"
                : activity == null ? "activity为空，广告初始化失败" : null;
        if (error != null) {
            appId = null;
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.fail(new IllegalArgumentException(error));
                    }
                }
            });
            return;
        }
        appId = newAppId;
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.success();
                }
            }
        });
    }

    public void loadAd(NGAVideoProperties properties) {
        final NGAVideoListener listener = properties.getListener();
        if (listener == null) {
            Log.w(TAG, "loadAd without a listener; nothing to report to");
            return;
        }
        final String initAppId = appId;
        if (initAppId == null) {
            postError(listener, ERROR_NOT_INIT, "广告SDK未初始化");
            return;
        }
        if (properties.getActivity() == null
                || TextUtils.isEmpty(properties.getAppId()) || TextUtils.isEmpty(properties.getPosId())) {
            postError(listener, ERROR_BAD_PARAMS, "广告参数错误（activity、appId或posId为空）");
            return;
        }
        if (!initAppId.equals(properties.getAppId())) {
            postError(listener, ERROR_APP_ID_MISMATCH, "appId与初始化时不一致");
            return;
        }
        final VideoController controller = new VideoController(properties.getActivity(), listener);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestAd();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onReadyAd(controller);
            }
        });
    }

    private static void postError(final NGAVideoListener listener, final int code, final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onErrorAd(code, message);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** One loaded video; it can be shown once. */
    private static class VideoController implements NGAVideoController {

        private final Activity activity;
        private final NGAVideoListener listener;
        private boolean shown;

        VideoController(Activity activity, NGAVideoListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void showAd() {
            post(new Runnable() {
                @Override
                public void run() {
                    if (shown) {
                        listener.onErrorAd(ERROR_SHOW, "该广告已展示过");
                        return;
                    }
                    if (activity.isFinishing()) {
                        listener.onErrorAd(ERROR_SHOW, "页面已关闭，无法展示广告");
                        return;
                    }
                    shown = true;
                    listener.onShowAd();
                    play();
                }
            });
        }

        private void play() {
            new AlertDialog.Builder(activity)
                    .setTitle("激励视频")
                    .setMessage("激励视频播放中……看完视频可获得奖励")
                    .setCancelable(false)
                    .setPositiveButton("看完视频", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onCompletedAd();
                            listener.onCloseAd();
                        }
                    })
                    .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onCloseAd();
                        }
                    })
                    .show();
        }
    }
}
