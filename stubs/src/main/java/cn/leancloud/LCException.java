package cn.leancloud;

/** Stand-in for the cloud-storage SDK's error. */
public class LCException extends Exception {
    public LCException(String message) {
        super(message);
    }
}
