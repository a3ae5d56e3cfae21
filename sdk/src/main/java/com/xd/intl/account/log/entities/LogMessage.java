/*
 * One pending log line, tied to its topic's LogConfig and a custom tag.
 */
package com.xd.intl.account.log.entities;

/**
 * 待上传的一条日志
 */
public class LogMessage {
    public LogConfig logConfig;
    public String message;
    public String customTag;

    public LogMessage(LogConfig logConfig, String message, String customTag) {
        this.logConfig = logConfig;
        this.message = message;
        this.customTag = customTag;
    }
}
