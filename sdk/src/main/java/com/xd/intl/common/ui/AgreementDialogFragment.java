/*
 * Shows a full-screen, non-cancelable dialog that loads an agreement page into a web view and
 * reports acceptance through AgreementCallback. newInstance packs the first-check flag and
 * AgreementConfig into the arguments, and onViewCreated reads them back before wiring the views,
 * so the URL and region are known during setup. For US, and for KR when the push switch is
 * enabled, an extra check row appears once the page has loaded. In US the row must be ticked
 * before Agree proceeds, and in KR its state is saved as the push-service preference. A failed
 * load swaps in an error view that retries the load when tapped.
 */
package com.xd.intl.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tds.common.utils.UIUtils;
import com.xd.intl.common.R;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.entities.AgreementConfig;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.HttpUtils;
import com.xd.intl.common.utils.LocalCacheManager;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.widget.SafeDialogFragment;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.common.widget.TDSWebView;
import com.xd.intl.common.widget.WebViewDialogFragment;

import java.util.HashMap;
import java.util.Map;

public class AgreementDialogFragment extends SafeDialogFragment {

    /**
     * 30 seconds in milliseconds, handed to the loading indicator shown in loadWebView.
     */
    private static final int TIME_OUT = 30 * 1000;

    private static final String AGREEMENT_FIRST_CHECK = "agreement_first_check";

    /**
     * Stays true when the fragment has no arguments; it is sent to the page as the firstCheck
     * query value.
     */
    private boolean isFirstCheck = true;

    private static final String AGREEMENT_CONFIG = "agreement_config";

    private String agreementUrl;

    private String agreementCountryOrRegion;

    private AgreementCallback mAgreementCallback;

    private LinearLayout llSpecialRegionRule;

    private ImageView ivRuleCheck;

    private TextView tvRuleTxt;

    private Button btnDisagree;

    private Button btnAgree;

    private LinearLayout llBottomButton;

    private LinearLayout llErrorView;

    private TDSWebView webAgreementContainer;

    /**
     * Starts unchecked and flips on each tap of the rule row.
     */
    private boolean isSpecialRegionRuleChecked = false;

    /**
     * Decided in initView from the region and the KR push switch; it gates the rule row's
     * visibility in the web callbacks and the Agree checks.
     */
    private boolean isSpecialRegionRuleNeedShow = false;

    /**
     * 是否允许接收PUSH服务通知开关
     */
    private boolean isKRPushServiceSwitchEnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_agreement, container, false);
    }

    /**
     * The dialog is made non-cancelable, so back presses and outside taps cannot close it; in this
     * class only the Agree handler dismisses it.
     */
    @Override
    public void onStart() {
        setupDialogFullScreen();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
        super.onStart();
    }

    /**
     * The config must be read before initView, because initView picks the rule row and its text
     * from the region.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initAgreementConfig();
        initView(view);
    }

    private void initAgreementConfig() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If the bundle exists but lacks the key, getBoolean returns false, not the field's
            // default of true.
            isFirstCheck = bundle.getBoolean(AGREEMENT_FIRST_CHECK);
            AgreementConfig agreementConfig = bundle.getParcelable(AGREEMENT_CONFIG);
            if (agreementConfig != null) {
                agreementUrl = agreementConfig.agreementUrl;
                agreementCountryOrRegion = agreementConfig.agreementRegion;
                isKRPushServiceSwitchEnable = agreementConfig.isKRPushServiceSwitchEnable;
            }
        }
    }

    private void initView(View view) {
        llSpecialRegionRule = view.findViewById(R.id.ll_special_region_rule);
        tvRuleTxt = view.findViewById(R.id.tv_rule_txt);
        ivRuleCheck = view.findViewById(R.id.iv_rule_check);
        btnDisagree = view.findViewById(R.id.btn_disagree);
        btnAgree = view.findViewById(R.id.btn_agree);

        webAgreementContainer = view.findViewById(R.id.web_agreement_container);
        llErrorView = view.findViewById(R.id.ll_error_view);
        llBottomButton = view.findViewById(R.id.ll_bottom_button);
        TextView tvErrorTips = view.findViewById(R.id.tv_error_tips);
        btnAgree.setText(Res.getStringValue(getActivity(), "xdg_common_accept"));
        btnDisagree.setText(Res.getStringValue(getActivity(), "xdg_common_decline"));
        tvErrorTips.setText(Res.getStringValue(getActivity(), "xdg_agreement_error_tips"));

        // Retry hides the error view and keeps the buttons invisible until onPageLoadingCompleted
        // shows them again.
        llErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llErrorView.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the button bar's space so the layout does not
                // jump when it reappears.
                llBottomButton.setVisibility(View.INVISIBLE);
                loadWebView();
            }
        });

        // Declining opens a tips dialog, only while the activity is alive, and leaves this dialog
        // open.
        btnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (ActivityUtils.isActivityAlive(activity)) {
                    AgreementDisagreeTipsDialogFragment dialogFragment = AgreementDisagreeTipsDialogFragment.newInstance();
                    if (!dialogFragment.isAdded()) {
                        dialogFragment.show(activity.getFragmentManager(), "AgreementDisagreeTipsDialogFragment");
                    }
                }
            }
        });

        // In US an unchecked box shows a toast and returns without calling back or dismissing. In
        // KR the box state is saved, whether true or false. Otherwise the callback runs, then the
        // dialog is dismissed, allowing state loss.
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSpecialRegionRuleNeedShow) {
                    if ("US".equalsIgnoreCase(agreementCountryOrRegion)) {
                        if (!isSpecialRegionRuleChecked) {
                            TDSToastManager.instance().showShortMessage(getActivity(), Res.getStringValue(getActivity(), "xdg_confirm_age_tips"));
                            return;
                        }
                    } else if ("KR".equalsIgnoreCase(agreementCountryOrRegion)) {
                        LocalCacheManager.setCurrentAgreementPushServiceEnable(isSpecialRegionRuleChecked);
                    }
                }
                if (mAgreementCallback != null) {
                    mAgreementCallback.onAgree();
                }
                dismissAllowingStateLoss();
            }
        });

        llSpecialRegionRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSpecialRegionRuleChecked = !isSpecialRegionRuleChecked;
                updateButtonStatus();
            }
        });

        // The row starts INVISIBLE and only becomes VISIBLE once the page finishes loading. For
        // example, region "kr" with the push switch off falls to the last branch: the row is GONE
        // and no push preference is saved on Agree.
        if ("KR".equalsIgnoreCase(agreementCountryOrRegion) && isKRPushServiceSwitchEnable) {
            llSpecialRegionRule.setVisibility(View.INVISIBLE);
            tvRuleTxt.setText(Res.getStringValue(getActivity(), "tds_push_agreement"));
            isSpecialRegionRuleNeedShow = true;
        } else if ("US".equalsIgnoreCase(agreementCountryOrRegion)) {
            llSpecialRegionRule.setVisibility(View.INVISIBLE);
            tvRuleTxt.setText(Res.getStringValue(getActivity(), "tds_is_adult_agreement"));
            isSpecialRegionRuleNeedShow = true;
        } else {
            llSpecialRegionRule.setVisibility(View.GONE);
            isSpecialRegionRuleNeedShow = false;
        }
        // Runs once up front so the Agree background matches the initial unchecked state, which
        // greys it in US.
        updateButtonStatus();
        initWebView();
        loadWebView();
    }

    private void initWebView() {
        // Rounds the web view's corners to an 8dp radius by clipping to an outline, which needs
        // API 21 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webAgreementContainer.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), UIUtils.dp2px(getActivity(), 8));
                }
            });
            webAgreementContainer.setClipToOutline(true);
        }
        webAgreementContainer.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
            @Override
            public void showErrorView() {
                // The rule row is hidden along with the buttons so the user cannot tick it while
                // no agreement is shown.
                llErrorView.setVisibility(View.VISIBLE);
                llBottomButton.setVisibility(View.INVISIBLE);
                if (isSpecialRegionRuleNeedShow) {
                    llSpecialRegionRule.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(String title) {

            }

            @Override
            public void doUpdateVisitedHistory(String url, boolean isReload) {

            }

            @Override
            public void onPageLoadingCompleted() {
                // Closes the loading indicator started in loadWebView; the buttons and, where
                // needed, the rule row appear only now.
                TDSToastManager.instance().dismiss();
                llBottomButton.setVisibility(View.VISIBLE);
                if (isSpecialRegionRuleNeedShow) {
                    llSpecialRegionRule.setVisibility(View.VISIBLE);
                }
            }

            // http and https links open in a separate WebViewDialogFragment, and returning true
            // keeps the agreement view on its page; other schemes return false and are left to the
            // web view.
            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                if (URLUtil.isNetworkUrl(url)) {
                    WebViewDialogFragment webViewDialogFragment = WebViewDialogFragment.newInstance("", url);
                    if (!webViewDialogFragment.isAdded()) {
                        webViewDialogFragment.show(getActivity().getFragmentManager(), WebViewDialogFragment.TAG);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Does nothing once the activity is gone. A URL that fails to parse shows the error view
     * instead of loading.
     */
    private void loadWebView() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        Uri uri = null;
        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        try {
            uri = Uri.parse(agreementUrl);
        } catch (Exception e) {
            e.printStackTrace();
            TDSLogger.e(e.getMessage());
        }
        if (uri == null) {
            llErrorView.setVisibility(View.VISIBLE);
            llBottomButton.setVisibility(View.INVISIBLE);
        } else {
            // Until onPageLoadingCompleted dismisses it, the indicator times out after TIME_OUT.
            TDSToastManager.instance().showLoading(activity, TIME_OUT);
            Map<String, String> extras = new HashMap<>();
            extras.put("firstCheck", String.valueOf(isFirstCheck));
            extras.put("client_id", config.clientId);
            // The region parameter is added only when non-empty; firstCheck, client_id and
            // language are always added before HttpUtils.buildUri merges them into the URL.
            String targetCountryOrRegion = EnvHelper.getTargetCountryOrRegion();
            if (!TextUtils.isEmpty(targetCountryOrRegion)) {
                extras.put("region", targetCountryOrRegion);
            }
            extras.put("language", Res.INSTANCE.getLang());
            uri = HttpUtils.buildUri(uri, extras);
            if (EnvHelper.isLogDebuggable()) {
                TDSLogger.i("agreement url: " + uri.toString());
            }
            webAgreementContainer.loadUrl(uri.toString());
        }
    }

    /**
     * Sets the check icon's selected state and swaps only the Agree background; the button stays
     * clickable, which is why its click handler repeats the US check.
     */
    private void updateButtonStatus() {
        ivRuleCheck.setSelected(isSpecialRegionRuleChecked);
        boolean enableAgreeButton = true;
        // Only "US", in any case as in the click handler, greys the Agree button until the box is
        // checked. For KR it always looks enabled.
        if ("US".equalsIgnoreCase(agreementCountryOrRegion)) {
            enableAgreeButton = isSpecialRegionRuleChecked;
        }
        btnAgree.setBackgroundResource(enableAgreeButton ? R.drawable.xdg_agreement_positive_enable_button_bg : R.drawable.xdg_agreement_positive_disable_button_bg);
    }

    /**
     * The callback lives only on this instance, not in the arguments bundle. The instance is
     * retained, so it keeps the callback when the activity is recreated (e.g. on rotation).
     */
    private void setAgreementCallback(AgreementCallback agreementCallback) {
        mAgreementCallback = agreementCallback;
    }

    /**
     * Retaining the instance keeps the callback, which is held only in a field, when the activity
     * is recreated.
     */
    public static AgreementDialogFragment newInstance(boolean isFirstCheck, AgreementConfig agreementConfig, AgreementCallback callback) {
        AgreementDialogFragment fragment = new AgreementDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(AGREEMENT_FIRST_CHECK, isFirstCheck);
        args.putParcelable(AGREEMENT_CONFIG, agreementConfig);
        fragment.setArguments(args);
        fragment.setAgreementCallback(callback);
        fragment.setRetainInstance(true);
        return fragment;
    }

    /**
     * onAgree runs just before the dialog dismisses itself, and only after the US age check has
     * passed.
     */
    public interface AgreementCallback {

        void onAgree();
    }

}
