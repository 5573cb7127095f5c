/*
 * Keeps the SDK's run-time session in one process-wide instance: the init flags from the server,
 * the account verified at login and the channel's login entity. Callers read and replace each part
 * through getters and setters. clearLogin resets both login parts at logout and keeps the init
 * data.
 */
package com.jaltano.sdk.entity;

import org.json.JSONObject;

/**
 * What the SDK holds at run time: the server's init data and the logged-in account.
 */
public class BnSdkData {
    private static final BnSdkData instance = new BnSdkData();
    /**
     * Null until setInitData is called, so readers must handle a missing init.
     */
    private InitData initData;
    /**
     * Starts as an empty object rather than null, and clearLogin restores that, so the getter
     * returns null only if null is set explicitly.
     */
    private LoginVerifiData loginVerifiData = new LoginVerifiData();
    private ChannelLoginEntity channelLoginEntity;

    public static class InitData {
        public String use_one_click_login;
        public String only_phone_login;
        public String show_game_spirit;
        public String show_svip;
        public String svip_url;

        /**
         * optString turns each missing key into an empty string, so no field is null. For example,
         * {"show_svip":"1"} gives show_svip "1" and svip_url "". The flags stay text and are
         * compared as strings.
         */
        public static InitData fromJson(JSONObject json) {
            InitData data = new InitData();
            data.use_one_click_login = json.optString("use_one_click_login");
            data.only_phone_login = json.optString("only_phone_login");
            data.show_game_spirit = json.optString("show_game_spirit");
            data.show_svip = json.optString("show_svip");
            data.svip_url = json.optString("svip_url");
            return data;
        }
    }

    public static class LoginVerifiData {
        public String accessToken;
        public String user_id;
        public String username;
    }

    public static class ChannelLoginEntity {
        public String uid;
        public String username;
        public String token;

        public String getUid() {
            return uid;
        }
    }

    public static BnSdkData getInstance() {
        return instance;
    }

    public InitData getInitData() {
        return initData;
    }

    public void setInitData(InitData initData) {
        this.initData = initData;
    }

    public LoginVerifiData getLoginVerifiData() {
        return loginVerifiData;
    }

    public void setLoginVerifiData(LoginVerifiData loginVerifiData) {
        this.loginVerifiData = loginVerifiData;
    }

    public ChannelLoginEntity getChannelLoginEntity() {
        return channelLoginEntity;
    }

    public void setChannelLoginEntity(ChannelLoginEntity channelLoginEntity) {
        this.channelLoginEntity = channelLoginEntity;
    }

    public void clearLogin() {
        // A fresh empty object rather than null, so code that reads login data after logout finds
        // null fields instead of a null object.
        loginVerifiData = new LoginVerifiData();
        channelLoginEntity = null;
    }
}
