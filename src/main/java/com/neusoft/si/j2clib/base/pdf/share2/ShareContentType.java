package com.neusoft.si.j2clib.base.pdf.share2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 分享内容类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ShareContentType {

    /**
     * 任意类型
     */
    String FILE = "*/*";

    /**
     * 文本
     */
    String TEXT = "text/plain";

    /**
     * 图片
     */
    String IMAGE = "image/*";

    /**
     * 音频
     */
    String AUDIO = "audio/*";

    /**
     * 视频
     */
    String VIDEO = "video/*";
}
