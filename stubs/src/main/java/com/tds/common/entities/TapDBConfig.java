package com.tds.common.entities;

/** Stand-in for the platform SDK's TapDB settings (enable flag, channel, game version). */
public class TapDBConfig {
    private boolean enable;
    private String channel;
    private String gameVersion;

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public String getGameVersion() {
        return gameVersion;
    }
}
