// Stand-in for the PingAn ESSC (national e-social-security card) SDK entry point, which no
// registry serves. init hands the card platform's address to Biap; startSdk opens the card pages
// (ESSCMainActivity) and delivers their results to the app's ESSCCallBack on the main thread;
// startScanCode / startPaFace open the SDK's scan and face screens; closeSDK closes every SDK
// screen. The SDK screens use fixed colours: a white title bar with dark text and icons.
package hc.mhis.paic.com.essclibrary;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pingan.ai.face.entity.PaFaceDetectFrame;
import com.pingan.ai.request.biap.Biap;
import com.pingan.ai.request.biap.bean.CheckPhotoBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import hc.mhis.paic.com.essclibrary.activity.ESSCFaceDetectActivity;
import hc.mhis.paic.com.essclibrary.activity.ESSCMainActivity;
import hc.mhis.paic.com.essclibrary.activity.ESSCScanCodeActivity;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;
import hc.mhis.paic.com.essclibrary.listener.PayCallBack;
import hc.mhis.paic.com.essclibrary.listener.PingAnFaceLitener;

public class EsscSDK {

    private static final String TITLE_COLOR = "#FFFFFF";
    private static final String TEXT_COLOR = "#333333";
    private static final String BACK_ICON_COLOR = "#333333";

    private static EsscSDK instance;

    /** Open SDK screens by key ("ess", "scan", "face"), for closeSDK. */
    private static final Map<String, WeakReference<Activity>> sActivities = new LinkedHashMap<>();

    private static PaFaceDetectFrame sAceFaceInfo;
    private static PaFaceDetectFrame sAceEyeFaceInfo;
    private static PaFaceDetectFrame sAceHeadFaceInfo;
    private static PaFaceDetectFrame sAceMouthFaceInfo;
    private static PaFaceDetectFrame sAceLeftHeadInfo;
    private static PaFaceDetectFrame sAceRightHeadInfo;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PayCallBack mPayCallBack;

    public static synchronized EsscSDK getInstance() {
        if (instance == null) {
            instance = new EsscSDK();
        }
        return instance;
    }

    /** baseUrl: the card platform, e.g. "https://ssc.mohrss.gov.cn"; Biap builds every page and request address on it. */
    public static void init(Context context, String baseUrl) {
        Biap.getInstance().setConfig(baseUrl);
    }

    /** Opens the card page url; what the page reports reaches callBack on the main thread. */
    public void startSdk(Context context, String url, final ESSCCallBack callBack) {
        ESSCCallBack onMain = callBack == null ? null : new ESSCCallBack() {
            @Override
            public void onResult(final String result) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onResult(result);
                    }
                });
            }

            @Override
            public void onSceneResult(final String sceneType) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSceneResult(sceneType);
                    }
                });
            }
        };
        Context starter = context;
        if (!(context instanceof Activity)) {
            // Started from outside an activity: the card pages need a task of their own.
            starter = new ContextWrapper(context) {
                @Override
                public void startActivity(Intent intent) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    super.startActivity(intent);
                }
            };
        }
        ESSCMainActivity.start(starter, url, onMain);
    }

    /** Closes every SDK screen still open. */
    public void closeSDK() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                ArrayList<WeakReference<Activity>> open;
                synchronized (sActivities) {
                    open = new ArrayList<>(sActivities.values());
                    sActivities.clear();
                }
                for (WeakReference<Activity> ref : open) {
                    Activity activity = ref.get();
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }
        });
    }

    public static void addDestoryActivity(Activity activity, String key) {
        synchronized (sActivities) {
            sActivities.put(key, new WeakReference<>(activity));
        }
    }

    /** Opens the QR scan screen; its result comes back to activity as request 1. */
    public void startScanCode(final Activity activity) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                ESSCScanCodeActivity.toScanActivity(activity);
            }
        });
    }

    /** Opens the face check for bean; its outcome goes to listener. */
    public void startPaFace(final Activity activity, final CheckPhotoBean bean, final PingAnFaceLitener listener) {
        // The photo check is encrypted with the platform's public key: fetch it while the face
        // screen runs, so it is there when the photo is sent.
        if (TextUtils.isEmpty(Biap.getInstance().getPublicKey())) {
            Biap.getInstance().postPublicKey();
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                ESSCFaceDetectActivity.toNextActivity(activity, bean, listener);
            }
        });
    }

    public void setmPayCallBack(PayCallBack payCallBack) {
        mPayCallBack = payCallBack;
    }

    public boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public String getTitleColor() {
        return TITLE_COLOR;
    }

    public String getTextColor() {
        return TEXT_COLOR;
    }

    public String getBackIconColor() {
        return BACK_ICON_COLOR;
    }

    /** false: the title bar is light, so the status bar gets dark icons. */
    public boolean getStateLight() {
        return false;
    }

    public static void setAceFaceInfo(PaFaceDetectFrame frame) {
        sAceFaceInfo = frame;
    }

    public static PaFaceDetectFrame getAceFaceInfo() {
        return sAceFaceInfo;
    }

    public static void setAceEyeFaceInfo(PaFaceDetectFrame frame) {
        sAceEyeFaceInfo = frame;
    }

    public static void setAceHeadFaceInfo(PaFaceDetectFrame frame) {
        sAceHeadFaceInfo = frame;
    }

    public static void setAceMouthFaceInfo(PaFaceDetectFrame frame) {
        sAceMouthFaceInfo = frame;
    }

    public static void setAceLeftHeadInfo(PaFaceDetectFrame frame) {
        sAceLeftHeadInfo = frame;
    }

    public static void setAceRightHeadInfo(PaFaceDetectFrame frame) {
        sAceRightHeadInfo = frame;
    }

    private void runOnMain(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
