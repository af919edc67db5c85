/*
 * Groups recognition parameter keys into string, int and boolean lists, which subclasses extend in
 * their constructors, and copies the values stored under those keys in SharedPreferences into a
 * parameter map, converted to each list's type. initSamplePath separately picks a temporary
 * directory, trying the external storage root before the app's own external files directory.
 */
package com.neusoft.si.j2clib.bdspeech.manager.params;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.neusoft.si.j2clib.bdspeech.core.util.FileUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * 识别参数序列化基类
 *
 */
public class CommonRecogParams {

    private static final String TAG = "CommonRecogParams";

    /**
     * 临时目录
     */
    protected String samplePath;

    /**
     * The list a key sits in decides how parseParamArr reads and converts it; a key in no list is
     * never copied into the map.
     */
    protected ArrayList<String> stringParams = new ArrayList<String>();

    protected ArrayList<String> intParams = new ArrayList<String>();

    protected ArrayList<String> boolParams = new ArrayList<String>();

    public CommonRecogParams() {
        String[] string = {
                "vad",
                "infile",
        };

        stringParams.addAll(Arrays.asList(string));

        String[] intIn = {
                "pid",
                "lm_id",
                // 静音检测时间. 单位ms
                "vad.endpoint-timeout",

        };

        intParams.addAll(Arrays.asList(intIn));


                String[] boolIn = {
                        // 提供给第三方的音频数据,透传给用户
                        "accept-audio-data",

                        // 是否需要语音音量数据回调
                        "accept-audio-volume",


                };
        boolParams.addAll(Arrays.asList(boolIn));

    }

    /**
     * 临时目录
     *
     * @param context
     */
    public void initSamplePath(Context context) {
        // 设置临时目录, 外部存储根目录不可用时改用应用的外部文件目录
        String sampleDirName = "baiduASR";
        // The first choice is a baiduASR folder at the external storage root; the fallback below
        // is used when FileUtil.makeDir reports failure for it, and a second failure ends in a
        // RuntimeException.
        samplePath = Environment.getExternalStorageDirectory().toString() + "/" + sampleDirName;
        if (!FileUtil.makeDir(samplePath)) {
            samplePath = context.getExternalFilesDir(sampleDirName).getAbsolutePath();
            if (!FileUtil.makeDir(samplePath)) {
                throw new RuntimeException("创建临时目录失败 :" + samplePath);
            }
        }
    }

    private void parseParamArr(SharedPreferences bdSpeechSp, Map<String, Object> params) {
        String temp;

        for (String key : stringParams) {
            if (bdSpeechSp.contains(key)) {
                // Text from the first comma on is cut off and the rest is trimmed, so a stored
                // value like "800, 说明" becomes "800"; an empty result leaves the key out of the
                // map.
                temp = bdSpeechSp.getString(key, "")
                        .replaceAll(",.*", "").trim();
                if (null != temp && !"".equals(temp)) {
                    params.put(key, temp);


                }
            }
        }

        for (String key : intParams) {
            if (bdSpeechSp.contains(key)) {
                temp = bdSpeechSp.getString(key, "")
                        .replaceAll(",.*", "").trim();
                if (null != temp && !"".equals(temp)) {
                    // A value that is not a plain integer after trimming, such as "abc", makes
                    // Integer.parseInt throw NumberFormatException.
                    params.put(key, Integer.parseInt(temp));
                }
            }
        }

        for (String key : boolParams) {
            if (bdSpeechSp.contains(key)) {
                boolean b = bdSpeechSp.getBoolean(key, false);
                if (b || key.equals("accept-audio-volume")) {
                    /* boolean 型，除accept-audio-volume外只有true 时才会加入到params 中 */
                    params.put(key, b);
                }
            }
        }
    }

}
