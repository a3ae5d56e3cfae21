/*
 * Shows the sign-in dialog, which lists login entries and the logos from the SDK config, and
 * passes each tap on an entry to a presenter. newInstance must be used to build it, because it
 * stores the entry config in the arguments and sets the callback before any view exists.
 * onViewCreated creates the presenter from that callback and attaches this view, then initView
 * asks the presenter to filter the config's entries. The lists reach the screen through
 * showSignIn, which puts the first two entries in a vertical row and the rest in a horizontal row.
 * onDestroy detaches the view from the presenter.
 */
package com.xd.intl.account.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tds.common.widgets.image.TdsImage;
import com.xd.intl.account.base.AccountContract;
import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.impl.AccountSignInPresenterImpl;
import com.xd.intl.account.utils.LoginEntriesHelper;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.CallbackStub;
import com.xd.intl.common.net.rest.SkynetInitiator;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.HoloThemeHelper;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.widget.SafeDialogFragment;
import com.xd.intl.common.widget.TDSToastManager;

import java.util.List;
import java.util.Objects;

public class AccountSignInFragment extends SafeDialogFragment implements AccountContract.AccountSignInView {

    public static final String TAG = "AccountSignInFragment";

    private LinearLayout mLLVerLoginLayout;
    
    private LinearLayout mLLHorLoginLayout;
    
    /**
     * 分发渠道 logo 展示的位置
     */
    private LinearLayout mLLLogoLayout;
    
    private TextView mTvVersion;

    /**
     * Set only by newInstance through setCallback, and handed to the presenter in onViewCreated,
     * so it must be set before the view is created.
     */
    private CallbackStub<XDGUser> mCallback ;
    
    /**
     * Stays null if the activity was not alive in onViewCreated, which is why onStart and
     * onDestroy check it before use.
     */
    private AccountContract.AccountSignInPresenter mPresenter;
    
    private XDConfig xdConfig;
    
    /**
     * Holds the uptimes of the last five taps on the version text, oldest first. It is created
     * lazily and reset to null after each reveal.
     */
    private long[] mHits = null;
    
    private boolean mShow = false;
    
    public AccountSignInFragment() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity =  getActivity();
        // requireNonNull throws NullPointerException if the fragment is not attached to an
        // activity, instead of passing null to the resource lookup.
        return inflater.inflate(Res.getLayoutId(Objects.requireNonNull(activity), "tds_account_sign_in_dialog"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity context = getActivity();
        if (ActivityUtils.isActivityNotAlive(context)) {
            return;
        }
        Bundle args = getArguments();
        // The presenter must exist before initView runs, because initView calls filterLoginEntries
        // on it.
        mPresenter = new AccountSignInPresenterImpl(context,mCallback);
        mPresenter.attachView(this);
        initView(view, Objects.requireNonNull(args));

    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Window setup runs only when the dialog, activity, window manager and window all exist.
        // Otherwise the dialog keeps its default window and the login status is not reset.
        if (dialog != null && getActivity() != null && getActivity().getWindowManager() != null && dialog.getWindow() != null) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            if (getDialog() != null && getDialog().getWindow() != null) {
                Window window = getDialog().getWindow();
                View decorView = window.getDecorView();
                // On API 28 and up, the window may draw into the short-edge display cutout area.
                // The changed params are applied only on that path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//加入摄像头缺口判断
                    params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(params);
                }
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // setLayout runs after the attribute changes, so the window ends up 360dp wide with
            // wrap-content height rather than the MATCH_PARENT values set above.
            dialog.getWindow().setLayout(Res.dip2px(getActivity(), 360), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCanceledOnTouchOutside(false);
            // Neither a touch outside nor the back key closes the dialog, so it can only close
            // through dismissSignIn.
            dialog.setCancelable(false);
            HoloThemeHelper.fixHoloDialogBlueLine(dialog);
            if (mPresenter != null) {
                // Runs on every onStart, so the presenter's login state is reset each time the
                // dialog becomes visible again.
                mPresenter.resetLoginStatus();
            }
        }

    }


    private void initView(View view, Bundle args) {
        Activity context = getActivity();
        if (ActivityUtils.isActivityNotAlive(context)) {
            return;
        }
        if (view == null) {
            return;
        }
        mLLVerLoginLayout = view.findViewById(Res.getViewId(context, "ll_login_entries_layout"));
        mLLHorLoginLayout = view.findViewById(Res.getViewId(context, "ll_login_entries_cir_layout"));
        mLLLogoLayout = view.findViewById(Res.getViewId(context, "ll_login_dis_layout"));
        mTvVersion = view.findViewById(Res.getViewId(context, "tv_version"));
        mTvVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDisplaySettingButton();
            }
        });
        // Reads the key that newInstance wrote. Since args passed requireNonNull, a missing
        // argument bundle fails in onViewCreated before reaching here.
        LoginEntriesConfig config = args.getParcelable("LoginEntry");
        mPresenter.filterLoginEntries(config);
        // xdConfig must be assigned before showDistributionLogo, which reads gameLogos from it
        // without a null check on xdConfig itself.
        xdConfig = XDConfigManager.getInstance().getXdConfig();
        showDistributionLogo();
    }

    /**
     * @param entriesConfig 用户指定要显示的 login entries
     * @param callbackStub 流程相关的回调
     * @return AccountSignInFragment 实例
     */
    public static AccountSignInFragment newInstance(LoginEntriesConfig entriesConfig, CallbackStub<XDGUser> callbackStub) {
        Bundle args = new Bundle();
        args.putParcelable("LoginEntry", entriesConfig);
        AccountSignInFragment signInFragment = new AccountSignInFragment();
        signInFragment.setArguments(args);
        signInFragment.setCallback(callbackStub);
        // Retained, so the callback field survives the activity's recreation (e.g. on rotation).
        signInFragment.setRetainInstance(true);
        return signInFragment;
    }

    /**
     * The version appears only after five taps within 3000 ms. Each tap shifts the array left and
     * stores the new time last, so mHits[0] is the tap five taps back. Example: taps at 1000,
     * 1500, 2000, 2500 and 3500 give 3500 - 1000 = 2500, which is at most 3000, so the version is
     * shown. Slots not yet filled stay 0, and against the large uptime they fail the test.
     */
    public void onDisplaySettingButton() {
        if (mHits == null) {
            mHits = new long[5];
        }
        // src 从start 开始拷贝至 dst中的 pos 的位置
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        if (SystemClock.uptimeMillis() - mHits[0] <= 3000) {
            // Clearing the history means the next reveal needs five fresh taps.
            mHits = null;
            mShow = !mShow;
            mTvVersion.setVisibility(View.VISIBLE);
            mTvVersion.setText(SkynetInitiator.SDK_VERSION_NAME);
        }
    }


    @Override
    public void  showSignIn(final List<LoginEntryType> loginEntries) {
        // A null or empty list changes nothing, and the horizontal row is not cleared either.
        if (loginEntries != null && loginEntries.size() > 0) {
            Activity context = getActivity();
            if (ActivityUtils.isActivityNotAlive(context)) {
                return;
            }
            LinearLayout.LayoutParams verLayoutParams = (LinearLayout.LayoutParams) mLLVerLoginLayout.getLayoutParams();
            // With more than two entries, the vertical row gets a 50dp top margin to leave room
            // for the horizontal row. With one or two entries, it is centered instead.
            if (loginEntries.size() > 2) {
                verLayoutParams.topMargin = Res.dip2px(context, 50);
            } else {
                verLayoutParams.gravity = Gravity.CENTER;
            }
            mLLVerLoginLayout.setLayoutParams(verLayoutParams);

            int verIndex = 0;
            // verIndex stops at whichever is smaller, the list size or 2. With five entries,
            // indices 0 and 1 go into the vertical row and 2 to 4 are passed on to the horizontal
            // one.
            for (; verIndex < loginEntries.size() && verIndex<2; verIndex++) {
                final LoginEntryType loginEntry = loginEntries.get(verIndex);
                View verView = LoginEntriesHelper.createLoginVerView(context, loginEntry, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // login
                        mPresenter.login(loginEntry);
                    }
                });
                mLLVerLoginLayout.addView(verView);
            }
            // This is called even when all entries fit in the vertical row. In that case the loop
            // below adds nothing, and only the existing horizontal children are removed.
            reArrangeHorizontalLayout(context, verIndex, loginEntries);
        }

    }

    @Override
    public void showToast(String message) {
        Activity context = getActivity();
        if (ActivityUtils.isActivityNotAlive(context)) {
            return;
        }
        TDSToastManager.instance().showShortMessage(context, message);
    }

    @Override
    public void dismissSignIn() {
        dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.unAttachView();
        }
    }

    /**
     * 外面传入回调，内部使用
     *
     * @param callback 回调
     */
    private void setCallback(CallbackStub<XDGUser> callback) {
        mCallback = callback;
    }



    /**
     * login entry 超过2个的时候，剩余的按钮横向排列
     *
     * @param context           当前的 activity context
     * @param horStartPosition  开始排列的下标
     * @param listLoginEntry    登录列表集合（完整的）
     */
    private void reArrangeHorizontalLayout(final Activity context, int horStartPosition, final List<LoginEntryType> listLoginEntry) {
        // Clearing first means repeated calls replace the horizontal row's children instead of
        // appending to them.
        mLLHorLoginLayout.removeAllViews();
        // For two or fewer entries, the start position already equals the size, so no horizontal
        // views are created.
        final int hListSize = listLoginEntry.size();
        int horIndex = horStartPosition;
        for (; horIndex < hListSize; horIndex++) {
            final LoginEntryType entryType = listLoginEntry.get(horIndex);
            View childView = LoginEntriesHelper.createLoginHorView(
                    context,
                    entryType,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                          //login
                            mPresenter.login(entryType);

                        }
                    }
            );
            mLLHorLoginLayout.addView(childView);
        }

    }



    // 将 xdConfig 中的 logo 一次性全部加入进 view 中
    @Override
    public void showDistributionLogo() {
        Activity context = getActivity();
        if (ActivityUtils.isActivityNotAlive(context)) {
            return;
        }
        // A null logo list leaves the logo row empty. An empty list has the same result.
        if (xdConfig.gameLogos == null) {
            return;
        }
        for (String logoUrl : xdConfig.gameLogos) {
            ImageView ivLogo = new ImageView(context);
            // Each logo has a fixed 62x14 dp box with 20dp side margins. The image itself loads
            // into it through TdsImage after the view is added.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Res.dip2px(context, 62), Res.dip2px(context, 14));
            layoutParams.leftMargin = Res.dip2px(context, 20);
            layoutParams.rightMargin = Res.dip2px(context, 20);
            ivLogo.setLayoutParams(layoutParams);
            TdsImage.get(context).load(logoUrl).into(ivLogo);
            mLLLogoLayout.addView(ivLogo);
        }
    }
}
