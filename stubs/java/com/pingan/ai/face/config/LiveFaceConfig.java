// Stand-in for the PingAn face SDK, which no registry serves: the liveness model choices.
package com.pingan.ai.face.config;

public class LiveFaceConfig {
    public static final int LIVE_MODEL_900K = 1;
}
