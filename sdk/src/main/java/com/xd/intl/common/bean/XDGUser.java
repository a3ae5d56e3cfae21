/*
 * Gson-mapped account record returned after login. Two fields accept two JSON names on parse,
 * "userId" or "id" for id and "username" or "name" for name, and are written back under the first
 * name; bound accounts come from "loginList". accessToken, loginType and loginTypeEntryName have
 * no SerializedName, so Gson uses their field names, and loginType reads 0 when absent.
 */
package com.xd.intl.common.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 登录成功返回用户信息
 */
public class XDGUser implements Serializable {

    /**
     * 用户唯一标识
     */
    @SerializedName(value = "userId", alternate = {"id"})
    private String id;

    /**
     * 用户名
     */
    @SerializedName(value = "username", alternate = {"name"})
    private String name;

    /**
     * 用户昵称
     */
    @SerializedName(value = "nickName")
    private String nickName;

    /**
     * 用户头像
     */
    @SerializedName(value = "avatar")
    private String avatar;

    /**
     * 与当前账号绑定的账号列表
     */
    @SerializedName(value = "loginList")
    private List<String> boundAccounts;

    /**
     * 访问令牌
     */
    private XDAccessToken accessToken;

    /**
     * 登录方式
     */
    private int loginType;

    /**
     * 登录类型标识字符
     */
    private String loginTypeEntryName;

    public XDAccessToken getAccessToken() {
        return accessToken;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen through this user;
     * the list is null when the JSON had no "loginList".
     */
    public List<String> getBoundAccounts() {
        return boundAccounts;
    }

    public String getId() {
        return id;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getLoginTypeEntryName() {
        return loginTypeEntryName;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Keeps the given reference, so later setter calls on that token object also change the token
     * this user reports.
     */
    public void setAccessToken(XDAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBoundAccounts(List<String> boundAccounts) {
        this.boundAccounts = boundAccounts;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setLoginTypeEntryName(String loginTypeEntryName) {
        this.loginTypeEntryName = loginTypeEntryName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public String toString() {
        return "XDGUser{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", accessToken=" + accessToken +
                ", loginType=" + loginType +
                ", boundAccounts=" + boundAccounts +
                ", nickName=" + nickName +
                ", avatar=" + avatar +
                '}';
    }
}
