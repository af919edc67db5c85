/*
 * Changes entry models in place, and only while the static debug flag is true.
 */
package com.neusoft.gopayyt.home.utils;

import com.neusoft.gopayyt.home.data.MainEntryModel;

import java.util.List;

/**
 * 调试模式下，将 id 为 "11" 的入口的事件内容设为 "11"
 */
public class ServiceUtil {

    /**
     * Starts false, so serviceConvert is a no-op until some code sets it.
     */
    public static boolean isDebug=false;

    public static void serviceConvert(List<MainEntryModel> models) {
        if(isDebug) {
            if(models==null){
                return;
            }

            for(MainEntryModel m:models){
                if("11".equals(m.getId())){
                    m.setEventContent("11");
                }
            }
        }
    }
}
