// Stand-in for the PingAn ESSC SDK, which no registry serves: the encrypted body of a face-check
// request, {"businessData": "<Base64 AES of the CheckPhotoBean JSON>"}.
package com.pingan.ai.request.biap.bean;

public class CheckPhotoKeyBean {

    private String businessData;

    public String getBusinessData() {
        return businessData;
    }

    public void setBusinessData(String businessData) {
        this.businessData = businessData;
    }
}
