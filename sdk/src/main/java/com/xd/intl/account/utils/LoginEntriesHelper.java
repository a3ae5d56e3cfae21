/*
 * Maps login-entry names and numeric codes to LoginEntryType values, and builds the Android views
 * for login buttons. Each lookup scans LoginEntryType.values() in declaration order, returns the
 * first match and throws IllegalArgumentException when nothing matches. getLoginEntryTypeByName
 * and getLoginEntryTypeByType never return DEFAULT, while both getLoginTypeForLogin overloads can.
 * The view builders choose text colour and drawable by entry type: a full-width text button uses
 * the plain drawable and a small icon uses the circular one. Two more helpers search bind-entry
 * config lists by entry name.
 */
package com.xd.intl.account.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tds.common.utils.UIUtils;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.common.config.TDSConfig;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;

import java.util.List;

public class LoginEntriesHelper {

    public static LoginEntryType getLoginEntryTypeByName(String loginTypeName) {
        // A null name throws NullPointerException here, before the loop; login catches this like
        // any other exception.
        String tempType = loginTypeName.toLowerCase();
        for (LoginEntryType type : LoginEntryType.values()) {
            // DEFAULT can never be chosen by name. If two types shared a name, the one declared
            // first would win.
            if (type.getName().equalsIgnoreCase(tempType) && type != LoginEntryType.DEFAULT) {
                return type;
            }
        }
        throw new IllegalArgumentException("当前LoginEntry类型不支持:" + loginTypeName);
    }

    /**
     * Turns a stored numeric login type back into an entry and rejects DEFAULT.
     * constructorUserForBridge uses it to fill "loginType".
     */
    public static LoginEntryType getLoginEntryTypeByType(int type) {
        for (LoginEntryType entryType : LoginEntryType.values()) {
            if (entryType.getType() == type && entryType != LoginEntryType.DEFAULT) {
                return entryType;
            }
        }
        throw new IllegalArgumentException("not support type: " + type);
    }

    /**
     * Unlike getLoginEntryTypeByName, this one can return DEFAULT. A null argument matches
     * nothing, because equalsIgnoreCase(null) is false, so it throws IllegalArgumentException.
     */
    public static LoginEntryType getLoginTypeForLogin(String loginType) {
        for (LoginEntryType type : LoginEntryType.values()) {
            if (type.getName().equalsIgnoreCase(loginType)) {
                return type;
            }
        }
        throw new IllegalArgumentException("当前登录类型不支持:" + loginType);
    }

    /**
     * The numeric counterpart of the overload above; it also accepts DEFAULT's code.
     */
    public static LoginEntryType getLoginTypeForLogin(int loginType) {
        for (LoginEntryType type : LoginEntryType.values()) {
            if (type.getType() == loginType) {
                return type;
            }
        }
        throw new IllegalArgumentException("当前登录类型不支持:" + loginType);
    }

    /**
     * Returns a 248x40 dp button with a 16 dp bottom margin. The button carries
     * LinearLayout.LayoutParams, so it is meant to be added to a LinearLayout. The title comes
     * from the "tds_login_button_title" string resource, with the entry's name passed in.
     */
    public static FrameLayout createLoginVerView(Context context, LoginEntryType entryType, View.OnClickListener listener) {
        //布局参数
        LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(Res.dip2px(context, 248), Res.dip2px(context, 40));
        frameLayoutParams.bottomMargin = Res.dip2px(context, 16);

        //background image
        FrameLayout container = new FrameLayout(context);

        //text content
        FrameLayout.LayoutParams textViewParams = null;
        TextView textView = new TextView(context);
        String title = Res.getStringValue(context, "tds_login_button_title", entryType.getName());
        textView.setText(title);
        // Titles under 25 characters are centred at their own width. Longer titles, for example 30
        // characters, fill the width between a 40 dp left and a 10 dp right margin and are only
        // centred vertically. In both cases the title is one line that ends in an ellipsis if it
        // is cut.
        if (title.length() < 25) {
            textView.setGravity(Gravity.CENTER);
            textViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            textViewParams.gravity = Gravity.CENTER;
        } else {
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            textViewParams.setMargins(UIUtils.dp2px(context, 40), 0, UIUtils.dp2px(context, 10), 0);
            textViewParams.gravity = Gravity.CENTER_VERTICAL;
        }
        // Any failure while setting up the single line is logged, and the view is still returned.
        try {
            textView.setLines(1);
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(getLoginEntryColorByType(entryType));
        textView.setLayoutParams(textViewParams);

        // The button uses the plain (non-circle) drawable as its background.
        container.setBackgroundResource(getLoginEntryRes(context, entryType, false));
        container.addView(textView);
        container.setLayoutParams(frameLayoutParams);
        container.setOnClickListener(listener);
        return container;
    }

    /**
     * White text is used for FACEBOOK, TAP_TAP and APPLE; every other type, DEFAULT included, gets
     * black.
     */
    public static int getLoginEntryColorByType(LoginEntryType entryType) {
        if (entryType == LoginEntryType.FACEBOOK || entryType == LoginEntryType.TAP_TAP || entryType == LoginEntryType.APPLE) {
            return Color.parseColor("#FFFFFF");
        }
        return Color.parseColor("#000000");
    }

    /**
     * Returns a 28x28 dp icon with 8 dp side margins. It shows the circular drawable, cropped to
     * fill.
     */
    public static ImageView createLoginHorView(Context context, LoginEntryType entryType, View.OnClickListener listener) {
        //布局参数
        LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(Res.dip2px(context, 28), Res.dip2px(context, 28));
        imageViewLayoutParams.leftMargin = Res.dip2px(context, 8);
        imageViewLayoutParams.rightMargin = Res.dip2px(context, 8);
        //布局
        ImageView loginImageView = new ImageView(context);
        loginImageView.setLayoutParams(imageViewLayoutParams);
        loginImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        loginImageView.setImageResource(getLoginEntryRes(context, entryType, true));
        loginImageView.setOnClickListener(listener);
        return loginImageView;
    }

    /**
     * Picks the drawable by type and shape: isCircle adds the "_cir" suffix to the resource name.
     * Any type not listed, such as DEFAULT, gets -1.
     */
    public static int getLoginEntryRes(Context context, LoginEntryType entryType, boolean isCircle) {
        if (LoginEntryType.TAP_TAP == entryType) {
            return Res.getDrawable(context, isCircle ? "tds_account_taptap_cir" : "tds_account_taptap");
        } else if (LoginEntryType.GOOGLE == entryType) {
            return Res.getDrawable(context, isCircle ? "tds_account_google_cir" : "tds_account_google");
        } else if (LoginEntryType.FACEBOOK == entryType) {
            return Res.getDrawable(context, isCircle ? "tds_account_facebook_cir" : "tds_account_facebook");
        } else if (LoginEntryType.GUEST == entryType) {
            return Res.getDrawable(context, isCircle ? "tds_account_guest_cir" : "tds_account_guest");
        } else if (LoginEntryType.TWITTER == entryType) {
            return Res.getDrawable(context, isCircle ? "tds_account_twitter_cir" : "tds_account_twitter");
        } else if (LoginEntryType.LINE == entryType) {
            return Res.getDrawable(context, isCircle ? "tds_account_line_cir" : "tds_account_line");
        } else if (LoginEntryType.APPLE == entryType) {
            return Res.getDrawable(context, isCircle ? "tds_account_apple_cir" : "tds_account_apple");
        }
        return -1;
    }

    /**
     * Only the first GUEST entry decides, and only canUnBind == 1 means true. A null or empty
     * list, or a list with no GUEST entry, gives false.
     */
    public static boolean isGuestConfigurationCanDeleteAccount(List<TDSConfig.BindEntriesConfig> bindEntriesConfigs) {
        if (bindEntriesConfigs != null && bindEntriesConfigs.size() > 0) {
            for (TDSConfig.BindEntriesConfig entriesConfig : bindEntriesConfigs) {
                if (LoginEntryType.GUEST.getName().equalsIgnoreCase(entriesConfig.entryName)) {
                    return entriesConfig.canUnBind == 1;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first config whose entryName matches, ignoring case. A null name, a null or
     * empty list, or no match gives null.
     */
    public static TDSConfig.BindEntriesConfig getLoginEntryConfig(String entryName, List<TDSConfig.BindEntriesConfig> configs) {
        if (entryName == null) {
            return null;
        }
        if (configs != null && configs.size() > 0) {
            for (TDSConfig.BindEntriesConfig config : configs) {
                if (entryName.equalsIgnoreCase(config.entryName)) {
                    return config;
                }
            }
        }
        return null;
    }
}
