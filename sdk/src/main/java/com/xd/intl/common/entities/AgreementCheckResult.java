/*
 * Two public flags filled in by an agreement check; both start false.
 */
package com.xd.intl.common.entities;

/**
 * 协议检查结果：needShow 是否需要弹出协议，firstCheck 是否首次确认
 */
public class AgreementCheckResult {

    public boolean needShow;

    public boolean firstCheck;
}
