// Stand-in for the ICBC pay SDK, which no registry serves: the pay request for paying through
// WeChat (clientType "23") or Alipay (clientType "24") by way of ICBC.
package com.icbc.paysdk.model;

import java.io.Serializable;

public class ThirdPayReq implements Serializable {

    private String interfaceName;
    private String interfaceVersion;
    private String tranData;
    private String merSignMsg;
    private String merCert;
    private String clientType;

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public void setInterfaceVersion(String interfaceVersion) {
        this.interfaceVersion = interfaceVersion;
    }

    public void setTranData(String tranData) {
        this.tranData = tranData;
    }

    public String getTranData() {
        return tranData;
    }

    public void setMerSignMsg(String merSignMsg) {
        this.merSignMsg = merSignMsg;
    }

    public void setMerCert(String merCert) {
        this.merCert = merCert;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }
}
