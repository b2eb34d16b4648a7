/*
 * Serves two roles. Instances mirror a server user answer, holding a code and a nested DataBean of
 * account fields. The static helpers work on the current user kept in AppConfig. Sign-in status
 * depends only on the stored token and openid, and the VIP checks return stored flags as they are.
 * logOut writes a neutral value back to every stored account field.
 */
package com.mivarex.pose.model;

import android.text.TextUtils;

import app.service.AppConfig;

/**
 * The server's user answer (login, token refresh, user info, pay record). The static helpers read
 * and clear the signed-in user that callers store in AppConfig from it.
 */
public class UserBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Signed in when both a token and an openid are stored.
     */
    public static boolean isLogin() {
        // An empty or null value in either one means signed out, and logOut sets both to "", so
        // this returns false right after it.
        return !TextUtils.isEmpty(AppConfig.INSTANCE.getToken())
                && !TextUtils.isEmpty(AppConfig.INSTANCE.getOpenid());
    }

    /**
     * Returns the stored flag as is; the VIP expiry date is a separate stored value.
     */
    public static boolean isVIP() {
        return AppConfig.INSTANCE.isVip();
    }

    /**
     * Reads the stored vip1 flag, which is kept apart from the isVip flag.
     */
    public static boolean isVip1() {
        return AppConfig.INSTANCE.getVip1();
    }

    public static String openid() {
        return AppConfig.INSTANCE.getOpenid();
    }

    /**
     * Clears the stored user: on logout, account deletion, and when the server ends the session.
     */
    public static void logOut() {
        // Token and openid are cleared first, and these two alone decide isLogin.
        AppConfig.INSTANCE.setToken("");
        AppConfig.INSTANCE.setOpenid("");
        AppConfig.INSTANCE.setRefreshToken("");
        // The nickname goes back to a fixed default label rather than an empty string, so anything
        // showing it still has text.
        AppConfig.INSTANCE.setNickname("拍照姿势");
        AppConfig.INSTANCE.setUserId("");
        AppConfig.INSTANCE.setImageUrl("");
        // Both expiry times are reset to 0.
        AppConfig.INSTANCE.setExpiresTime(0);
        AppConfig.INSTANCE.setReExpiresTime(0);
        AppConfig.INSTANCE.setVip1(false);
        AppConfig.INSTANCE.setIsVip(false);
        AppConfig.INSTANCE.setUserKey("");
        // List-like fields get "[]" rather than "", so they read as empty JSON arrays.
        AppConfig.INSTANCE.setInviteCodes("[]");
        AppConfig.INSTANCE.setVipBean("[]");
        AppConfig.INSTANCE.setMineInviteCode("");
        AppConfig.INSTANCE.setNoticeInfo("");
        AppConfig.INSTANCE.setVipExpireDate(0L);
        AppConfig.INSTANCE.setAndroidId("");
        AppConfig.INSTANCE.setIsInvite("");
    }

    /**
     * The account fields of a server answer, with values taken from the parsed JSON.
     */
    public static class DataBean {
        private String token;
        private String openId;
        private String refreshToken;
        private String userName;
        private String userId;
        private String avatarUrl;
        /** Epoch milliseconds. */
        private long expiresTime;
        private long reExpiresTime;
        private boolean vip1;
        private boolean isVip;
        private String key;
        private String inviteCodes;
        private String vipBean;
        private String mineInviteCode;
        private String noticeInfo;
        private long vipExpireDate;
        private String androidId;
        private String isInvite;

        public String getToken() {
            return token;
        }

        public String getOpenId() {
            return openId;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserId() {
            return userId;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public long getExpiresTime() {
            return expiresTime;
        }

        public long getReExpiresTime() {
            return reExpiresTime;
        }

        public boolean getVip1() {
            return vip1;
        }

        public boolean getIsVip() {
            return isVip;
        }

        /**
         * The only setter in the nested class, letting the VIP flag be changed on an answer that
         * has already been parsed.
         */
        public void setIsVip(boolean isVip) {
            this.isVip = isVip;
        }

        public String getKey() {
            return key;
        }

        public String getInviteCodes() {
            return inviteCodes;
        }

        public String getVipBean() {
            return vipBean;
        }

        public String getMineInviteCode() {
            return mineInviteCode;
        }

        public String getNoticeInfo() {
            return noticeInfo;
        }

        public long getVipExpireDate() {
            return vipExpireDate;
        }

        public String getAndroidId() {
            return androidId;
        }

        public String getIsInvite() {
            return isInvite;
        }
    }
}
