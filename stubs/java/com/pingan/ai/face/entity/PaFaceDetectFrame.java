// Stand-in for the PingAn face SDK, which no registry serves: one camera frame (NV21) in which a
// face or motion was found, with its size and orientation (field names as callers spell them).
package com.pingan.ai.face.entity;

public class PaFaceDetectFrame {
    public byte[] frame;
    public int frmaeWidth;
    public int frameHeight;
    public int frmaeOri;
}
