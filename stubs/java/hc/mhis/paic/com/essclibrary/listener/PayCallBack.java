// Stand-in for the PingAn ESSC SDK, which no registry serves: marks the card page screen that
// EsscSDK.setmPayCallBack registers (null when it closes). No call of it is made.
package hc.mhis.paic.com.essclibrary.listener;

public interface PayCallBack {
}
