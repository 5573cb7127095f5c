/*
 * Stand-in for the ShanYan one-key login SDK's com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig
 * (outside SDK; see OneKeyLoginManager for the stand-in and its run hooks): the look of the auth
 * page, built with ShanYanUIConfig.Builder. The stand-in draws no page, so it keeps only what
 * changes the page's behaviour: back availability, the return button, the privacy checkbox's first
 * state and its toast, and the custom views with their click handlers. The layout setters are
 * accepted and dropped.
 */
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShanYanUIConfig {

    /** A view added with addCustomView; finishOnClick closes the page before onClick. */
    public static final class CustomView {
        public final View view;
        public final boolean finishOnClick;
        public final ShanYanCustomInterface listener;

        CustomView(View view, boolean finishOnClick, ShanYanCustomInterface listener) {
            this.view = view;
            this.finishOnClick = finishOnClick;
            this.listener = listener;
        }
    }

    private boolean backPressedAvailable = true;
    private boolean navReturnImgHidden;
    private boolean privacyState;
    private String privacyCustomToastText = "请勾选协议";
    private final List<CustomView> customViews = new ArrayList<>();

    private ShanYanUIConfig() {
    }

    public boolean isBackPressedAvailable() {
        return backPressedAvailable;
    }

    public boolean isNavReturnImgHidden() {
        return navReturnImgHidden;
    }

    public boolean isPrivacyState() {
        return privacyState;
    }

    public String getPrivacyCustomToastText() {
        return privacyCustomToastText;
    }

    public List<CustomView> getCustomViews() {
        return Collections.unmodifiableList(customViews);
    }

    public static class Builder {
        private final ShanYanUIConfig config = new ShanYanUIConfig();

        public ShanYanUIConfig build() {
            return config;
        }

        public Builder setBackPressedAvailable(boolean available) {
            config.backPressedAvailable = available;
            return this;
        }

        public Builder setNavReturnImgHidden(boolean hidden) {
            config.navReturnImgHidden = hidden;
            return this;
        }

        public Builder setPrivacyState(boolean checked) {
            config.privacyState = checked;
            return this;
        }

        public Builder setPrivacyCustomToastText(String text) {
            config.privacyCustomToastText = text;
            return this;
        }

        /** type (in the page body or in the title bar) only places the view: dropped. */
        public Builder addCustomView(View view, boolean isFinish, boolean type, ShanYanCustomInterface listener) {
            config.customViews.add(new CustomView(view, isFinish, listener));
            return this;
        }

        // ---- layout only: accepted and dropped ----

        public Builder setDialogTheme(boolean isDialog, int width, int height, int offsetX, int offsetY, boolean isBottom) {
            return this;
        }

        public Builder setDialogDimAmount(float amount) {
            return this;
        }

        public Builder setAuthBGImgPath(Drawable drawable) {
            return this;
        }

        public Builder setNavText(String text) {
            return this;
        }

        public Builder setLogoHidden(boolean hidden) {
            return this;
        }

        public Builder setNavReturnImgPath(Drawable drawable) {
            return this;
        }

        public Builder setNavReturnBtnOffsetX(int offsetX) {
            return this;
        }

        public Builder setNavReturnBtnWidth(int width) {
            return this;
        }

        public Builder setNavReturnBtnHeight(int height) {
            return this;
        }

        public Builder setNumFieldOffsetY(int offsetY) {
            return this;
        }

        public Builder setNumberBold(boolean bold) {
            return this;
        }

        public Builder setNumberSize(int size) {
            return this;
        }

        public Builder setNumberColor(int color) {
            return this;
        }

        public Builder setSloganOffsetY(int offsetY) {
            return this;
        }

        public Builder setSloganTextColor(int color) {
            return this;
        }

        public Builder setSloganTextSize(int size) {
            return this;
        }

        public Builder setLogBtnOffsetY(int offsetY) {
            return this;
        }

        public Builder setLogBtnWidth(int width) {
            return this;
        }

        public Builder setLogBtnText(String text) {
            return this;
        }

        public Builder setLogBtnTextSize(int size) {
            return this;
        }

        public Builder setLogBtnTextColor(int color) {
            return this;
        }

        public Builder setLogBtnImgPath(Drawable drawable) {
            return this;
        }

        public Builder setCheckedImgPath(Drawable drawable) {
            return this;
        }

        public Builder setUncheckedImgPath(Drawable drawable) {
            return this;
        }

        public Builder setCheckBoxWH(int width, int height) {
            return this;
        }

        public Builder setPrivacyOffsetX(int offsetX) {
            return this;
        }

        public Builder setcheckBoxOffsetXY(int offsetX, int offsetY) {
            return this;
        }

        public Builder setPrivacyOffsetBottomY(int offsetY) {
            return this;
        }

        public Builder setPrivacyOffsetGravityLeft(boolean left) {
            return this;
        }

        public Builder setPrivacyTextSize(int size) {
            return this;
        }

        public Builder setOperatorPrivacyAtLast(boolean atLast) {
            return this;
        }

        public Builder setPrivacySmhHidden(boolean hidden) {
            return this;
        }

        public Builder setAppPrivacyColor(int baseColor, int linkColor) {
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) {
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            return this;
        }

        public Builder setAppPrivacyThree(String name, String url) {
            return this;
        }

        public Builder setPrivacyText(String first, String second, String third, String fourth, String fifth) {
            return this;
        }
    }
}
