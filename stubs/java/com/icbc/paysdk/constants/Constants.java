// Stand-in for the ICBC pay SDK, which no registry serves: its settings. PAY_LIST_IP is the ICBC
// pay host the app sets before paying (test and production differ); the stand-in keeps it only.
package com.icbc.paysdk.constants;

public class Constants {
    public static String PAY_LIST_IP = "https://b2c.icbc.com.cn";
}
