package cn.zalravan.libtmfe.test;

/**
 * The native methods of the tmfe30 engine: voice activity detection and the BV32 codec. The library
 * must be loaded before these are called.
 */
public class JNI {
    public native int mfeGetParam(int param);

    public native int mfeSetParam(int param, int value);

    public native int mfeGetStartFrame();

    public native int mfeGetEndFrame();

    public native int mfeDecStart(int param);

    public native int mfeDecRun(byte[] src, short[] dst, int param);

    public native int mfeDecStop(int param);

    public native int mfeEnableNoiseDetection(boolean enable);

    public native int mfeInit(int sampleRate, int mode);

    public native int mfeOpen();

    public native int mfeClose();

    public native int mfeExit();

    public native int mfeStart();

    public native int mfeStop();

    public native int mfeSendData(short[] data, int len);

    public native int mfeDetect();

    public native int mfeGetCallbackData(byte[] out, int outLen);
}
