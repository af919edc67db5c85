// Stand-in for the PingAn ESSC SDK, which no registry serves (the name is spelled as its callers
// spell it): receives the outcome of a face check (code "001" passed, "002" failed, "004" left).
package hc.mhis.paic.com.essclibrary.listener;

import com.pingan.ai.request.biap.bean.CheckPhotoReultBean;

public interface PingAnFaceLitener {
    void onResult(CheckPhotoReultBean result);
}
