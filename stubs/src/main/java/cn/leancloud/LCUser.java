package cn.leancloud;

/** Stand-in for the cloud-storage SDK's user object. */
public class LCUser extends LCObject {

    @Override
    public String toString() {
        return "LCUser{objectId=" + getObjectId() + "}";
    }
}
