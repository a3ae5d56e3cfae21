package cn.leancloud;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the cloud-storage SDK's stored object: its fields as the server has them. */
public class LCObject {
    protected final Map<String, Object> serverData = new HashMap<>();

    public String getObjectId() {
        return (String) serverData.get("objectId");
    }

    public Map<String, Object> getServerData() {
        return serverData;
    }
}
