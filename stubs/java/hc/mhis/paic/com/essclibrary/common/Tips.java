// Stand-in for the PingAn ESSC SDK, which no registry serves: the text the face screen shows for
// a detector tip or motion code. The texts follow how the face screen treats each code (1016 to
// 1018 show the no-face background, 1019 is "eyes covered", 2000 is the blink step, 2010 mouth,
// 2020 head, 2030/2040 right/left turn); other codes get a general hint.
package hc.mhis.paic.com.essclibrary.common;

public class Tips {

    public static String getDescription(int code) {
        switch (code) {
            case 1016:
            case 1017:
            case 1018:
                return "未检测到人脸，请将脸部移入框内";
            case 1019:
            case -4:
                return "请勿遮挡眼睛";
            case 2000:
                return "请眨眨眼";
            case 2010:
                return "请张张嘴";
            case 2020:
                return "请点点头";
            case 2030:
                return "请向右转头";
            case 2040:
                return "请向左转头";
            default:
                return "请正对屏幕，保持光线充足";
        }
    }
}
