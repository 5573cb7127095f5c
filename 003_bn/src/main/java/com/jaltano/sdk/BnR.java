/*
 * Holds the string names of layouts, view ids and drawables that the SDK looks up by name through
 * UIManager, instead of through generated resource fields. Each nested class groups the names of
 * one resource kind. Because the names are plain strings, the compiler cannot check them against
 * the host app's resources, so each value must match the resource name exactly.
 */
package com.jaltano.sdk;

/**
 * Names of the SDK's resources, looked up in the host app by name (UIManager).
 */
public final class BnR {
    /**
     * Layout names passed to UIManager.getLayout; verify_name is the layout VerifyNameFragment
     * inflates.
     */
    public static final class layout {
        public static final String userLogin = "bn_user_login";
        public static final String phone_login = "bn_phone_login";
        public static final String phone_verify = "bn_phone_verify";
        public static final String main_login = "bn_main_login";
        public static final String login_host = "bn_login_host";
        public static final String user_login_item = "bn_user_login_item";
        public static final String verify_name = "bn_verify_name";
    }

    /**
     * View id names passed to UIManager.getID. Some carry the bn_ prefix and some do not. For the
     * realname_ fields the constant's name differs from its value, for example realname_name holds
     * bn_verify_real_name, so renaming one does not rename the other.
     */
    public static final class id {
        public static final String userLoginLayout = "userLoginLayout";
        public static final String userLoginAccount = "userLoginAccount";
        public static final String userLoginArrow = "userLoginArrow";
        public static final String userLoginTypeIcon = "userLoginTypeIcon";
        public static final String userLoginOther = "userLoginOther";
        public static final String userLoginButton = "userLoginButton";
        public static final String userLoginList = "userLoginList";
        public static final String back = "back";
        public static final String close = "close";
        public static final String resend = "resend";
        public static final String verify_code_view = "verify_code_view";
        public static final String verify_submit = "verify_submit";
        public static final String send_number = "send_number";
        public static final String phone_input = "phone_input";
        public static final String phone_next = "phone_next";
        public static final String fast_login_layout = "fast_login_layout";
        public static final String username_login_layout = "username_login_layout";
        public static final String phone_clear = "phone_clear";
        public static final String phone_title = "phone_title";
        public static final String phone_layout = "phone_layout";
        public static final String third_party_layout = "third_party_layout";
        public static final String login_container = "bn_login_container";
        public static final String user_login_item_name = "bn_user_login_item_name";
        public static final String user_login_item_icon = "bn_user_login_item_icon";
        public static final String user_login_item_delete = "bn_user_login_item_delete";
        public static final String login_username = "bn_login_username";
        public static final String login_password = "bn_login_password";
        public static final String login_submit = "bn_login_submit";
        public static final String login_fast = "bn_login_fast";
        public static final String login_phone = "bn_login_phone";
        public static final String realname_name = "bn_verify_real_name";
        public static final String realname_id_no = "bn_verify_id_no";
        public static final String realname_submit = "bn_verify_submit";
        public static final String realname_close = "bn_verify_close";
    }

    /**
     * Drawable names, looked up by name in the same way as the layouts and ids.
     */
    public static final class drawable {
        public static final String arrowExpanded = "bn_arrow_expanded";
        public static final String arrowCollapsed = "bn_arrow_collapsed";
        public static final String phoneTypeIcon = "bn_phone_type_icon";
        public static final String accountTypeIcon = "bn_account_type_icon";
    }

    /** One-key login page art. */
    public static final class authPage {
        public static final String navBack = "bn_nav_back";
        public static final String loginBtnBg = "bn_login_btn_bg";
        public static final String checkOn = "bn_check_on";
        public static final String checkOff = "bn_check_off";
    }
}
