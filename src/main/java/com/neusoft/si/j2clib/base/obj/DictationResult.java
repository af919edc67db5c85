/*
 * Jackson-bound model of a dictation result: a list of words (ws), each with candidate choices
 * (cw), each holding text (w). Unknown JSON fields are ignored at every level.
 */
package com.neusoft.si.j2clib.base.obj;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * 讯飞听写结果的json：ws（词）-> cw（候选）-> w（文字）
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DictationResult {
    /**
     * Null when the JSON has no ws field, so callers must check for null before iterating.
     */
    private List<Ws> ws;

    public List<Ws> getWs() {
        return ws;
    }

    public void setWs(List<Ws> ws) {
        this.ws = ws;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Ws {
        private List<Cw> cw;

        public List<Cw> getCw() {
            return cw;
        }

        public void setCw(List<Cw> cw) {
            this.cw = cw;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Cw {
        private String w;

        public String getW() {
            return w;
        }

        public void setW(String w) {
            this.w = w;
        }
    }
}
