package cn.zalravan.libtmfe;

import android.util.Log;

import cn.zalravan.libtmfe.test.JNI;

/**
 * All instances share one static native engine, so calls on any instance act on the same engine.
 * Only detectFlag is kept per instance.
 */
public class BV32 {
    private static JNI mVREngine;

    // MFE engine resource references
    static {
        // The native library must load before the JNI object is created.
        System.loadLibrary("tmfe30");
        mVREngine = new JNI();
        Log.d("BV32Encoder", "tmfe30 lib was loaded");
        // This block runs once per class load, so parameter 8 is raised by exactly one.
        int maxSaveFrame = mVREngine.mfeGetParam(8);
        mVREngine.mfeSetParam(8, (maxSaveFrame+1));
    }

	public int getDetectFlag() {
		return detectFlag;
	}

	public int getStartTime() {
        int frame = mVREngine.mfeGetStartFrame();
        // Positions are counted in 16 ms frames, so frame 10 gives 160 ms.
        return frame*16;
    }

    public int getEndTime() {
        int frame = mVREngine.mfeGetEndFrame();
        return frame*16;
    }

    int detectFlag;
    private final int DEF_BV32_BUF_SIZE = 1024;

    public int decStart(int param) {
        return mVREngine.mfeDecStart(param);
    }

    public int decRun(byte[] src, short[] dst, int param) {
        return mVREngine.mfeDecRun(src, dst, param);
    }

    public int mfeDecStop(int param) {
        return mVREngine.mfeDecStop(param);
    }

    /**
     * Call this after init, because it overwrites parameters 3 and 10 that init sets. The division
     * truncates: 2000 ms becomes 125 frames, and anything under 16 ms becomes 0.
     */
    public void setMicTimeout(int millisctimeout) {
        mVREngine.mfeSetParam(10, 1);

        // 50 ms wait after VAD
        mVREngine.mfeSetParam(3, 50);

        // timeout is passed to the engine in 16 ms frames
        mVREngine.mfeSetParam(9, millisctimeout / 16);
    }

    public void init() {
        mVREngine.mfeEnableNoiseDetection(false);

        mVREngine.mfeSetParam(44, 0);
        // min  - 200 ms wait after VAD
        mVREngine.mfeSetParam(3, 200);
        // max  - engine does not waits for more that this and returns data immediately
        mVREngine.mfeSetParam(2, 1000);

        //some obscure coefficients
        mVREngine.mfeSetParam(4, 0);
        mVREngine.mfeSetParam(10, 0);

        // Failures are only printed, never thrown, and open is still tried after a failed init.
        int res = mVREngine.mfeInit(8000, 0);
        if (res != 0) {
            System.out.println("MFE Engine Init failed. Error code is " + res);
        }

        res = mVREngine.mfeOpen();
        if (res != 0) {
            System.out.println("MFE Engine Open failed. Error code is " + res);
        }
    }

    public void release() {
        mVREngine.mfeClose();

        mVREngine.mfeExit();
    }

    public void start() {
        detectFlag = 0;
        int res = mVREngine.mfeStart();
        if (res != 0) {
            System.out.println("MFE Engine Start failed. Error code is " + res);
            // stop engine on error
            mVREngine.mfeStop();
        }
    }

    public int encode(short[] audio, int len, byte[] out, int out_len) {
        mVREngine.mfeSendData(audio, len);

        detectFlag = mVREngine.mfeDetect();
        Log.d("Allatra BV32", "Detect flag source " + detectFlag);
        // Negative flags are left as they are. Others keep only their low four bits, so 0x23
        // becomes 3.
        if( detectFlag >= 0 ) {
            detectFlag &= 15;
        }

        int len_bck = mVREngine.mfeGetCallbackData(out, out_len);
        Log.d("Allatra BV32", "BV32 encoded bytes = " + len_bck);

        return len_bck;
    }

    public void stop() {
		mVREngine.mfeStop();
    }

    public int getBufferSize() {
		return DEF_BV32_BUF_SIZE;
    }
}
