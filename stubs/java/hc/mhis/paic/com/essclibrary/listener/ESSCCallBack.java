// Stand-in for the PingAn ESSC (national e-social-security card) SDK, which no registry serves:
// the app's callback for what the card pages report: onResult gets the result JSON (actionType,
// signNo...), onSceneResult the scene JSON (sceneType).
package hc.mhis.paic.com.essclibrary.listener;

public interface ESSCCallBack {
    void onResult(String result);

    void onSceneResult(String sceneType);
}
