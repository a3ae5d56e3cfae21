/*
 * Upload settings shared by all logs of one topic: source, tags, SDK version and batch size.
 */
package com.xd.intl.account.log.entities;

import java.util.HashMap;
import java.util.Map;

/**
 * 日志上传配置：同一 topic 的日志共用一份
 */
public class LogConfig {
    public String topic;
    public String source;
    public Map<String, String> tagsMap = new HashMap<>();
    /**
     * 积压日志每次最多上传的条数
     */
    public int groupSize = 10;
    public int sdkVersionCode;
    public String sdkVersionName;
}
