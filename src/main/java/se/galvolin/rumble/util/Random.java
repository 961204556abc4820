package se.galvolin.rumble.util;

public class Random {
    // The methods below are implemented in the native rumbleapi library
    static {
        // Loading happens once when the class initialises; a missing library fails here, before
        // any native method runs.
        System.loadLibrary("rumbleapi");
    }

    public native void srandom(long seedval);
    public native long random();
    public native String sign(String uri, String timestamp, String clientsecret, String params);
    public native String encode(String val);
    public native String getDeviceID();
}
