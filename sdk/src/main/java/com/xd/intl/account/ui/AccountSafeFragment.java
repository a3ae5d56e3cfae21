/*
 * Shows a full-screen dialog with the signed-in account, a copyable signature line and one row per
 * login entry type that can be bound or unbound. The fragment creates and attaches an
 * AccountSafePresenterImpl, calls load(), and the presenter fills the screen through the view
 * callbacks: showCurrentAccountInfo, showBindAccount, updateBindAccountStatus and showError.
 * Deleting the account and unbinding each pass through two dialogs, a simple prompt and then a
 * confirmation, before the presenter is called. The window is made full screen in onStart, and on
 * Android P and later the root container's padding grows to clear the display cutout.
 */
package com.xd.intl.account.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.intl.account.base.AccountContract;
import com.xd.intl.account.bean.AccountBindBean;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.impl.AccountSafePresenterImpl;
import com.xd.intl.account.utils.LoginEntriesHelper;
import com.xd.intl.common.config.TDSConfig;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.NetworkStatusHelper;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.widget.AbstractAlertDialog;
import com.xd.intl.common.widget.SafeDialogFragment;
import com.xd.intl.common.widget.TDSToastManager;

import java.util.List;

import tds.androidx.core.content.ContextCompat;

/**
 * Passive view of the account-safety contract: it holds no account logic itself and forwards every
 * user decision to mPresenter.
 */
public class AccountSafeFragment extends SafeDialogFragment implements
        AccountContract.AccountSafeView {

    public static final String TAG = "AccountSafeFragment";

    private LinearLayout llRootContainer;
    /**
     * -1 means the container's layout padding has not been captured yet; the cutout insets
     * listener captures it once and then always adds the safe insets to these base values.
     */
    private int rootContainerPaddingLeft = -1;
    private int rootContainerPaddingTop = -1;
    private int rootContainerPaddingRight = -1;
    private int rootContainerPaddingBottom = -1;

    /**
     * Obtained lazily on the first copy click and set back to null in onDestroy.
     */
    private ClipboardManager mClipboardManager;

    /**
     * Null until onViewCreated, so onDestroy checks it before detaching the view.
     */
    private AccountContract.AccountSafePresenter mPresenter;

    //当前绑定的账号信息：游客（xxxxxx）
    private TextView mTvCurrentAccount;

    //签名
    private TextView mTvToken;


    //删除账号按钮
    private TextView mDeleteView;
    //删除账号上面的分割线
    private View mDeleteViewDivider;

    //错误Icon
    private View mErrorView;
    //错误信息
    private TextView mTvErrorMessage;


    /**
     * 绑定界面数据以及布局办的容器
     */
    private LinearLayout mLLBindContainer;
    /**
     * 界面开始绑定view的位置信息
     */
    private static final int BIND_VIEW_START = 0;

    /**
     * 总的绑定账号类型
     */
    private List<AccountBindBean> mAccountBindBeanList;

    /**
     * 是否显示删除账户按钮
     */
    private boolean isDeleteCurrentAccountButtonVisible;


    public static AccountSafeFragment newInstance() {
        return new AccountSafeFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the dialog frame so the inflated layout draws the whole window.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Material_Dialog_Alert);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is looked up by name through Res at runtime; attachToRoot is false because
        // the DialogFragment places the view in its dialog itself.
        return inflater.inflate(Res.getLayoutId(getActivity(), "tds_account_safe_fragment"), container, false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the view so later presenter results do not reach a destroyed fragment.
        if(mPresenter != null){
            mPresenter.unAttachView();
        }
        mClipboardManager = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        //此处是为了去去除DialogFragment宽高的默认限制，
        // 因为我们的布局是全屏展示的，大体型的Fragment-Dialog都应该这样处理
        resetWindowAttribute();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attached before initView, because initView ends by calling load() and the presenter
        // answers through this view.
        mPresenter = new AccountSafePresenterImpl(getActivity());
        mPresenter.attachView(this);
        initView(view, getArguments());
    }


    /**
     * Returns before wiring anything if the activity is gone; otherwise every view field is
     * assigned before mPresenter.load() so that any callback from load finds them set.
     */
    private void initView(View view, Bundle bundle) {
        final Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        //返回
        view.findViewById(Res.getViewId(activity, "iv_safe_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //关闭
        view.findViewById(Res.getViewId(activity, "iv_safe_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ((TextView) view.findViewById(Res.getViewId(activity, "tv_safe_title"))).setText(Res
                .getStringValue(activity, "tds_account_safe_info"));

        ((TextView) view.findViewById(Res.getViewId(activity, "tv_safe_account"))).setText(Res
                .getStringValue(activity, "tds_account_info"));

        mTvCurrentAccount = view.findViewById(Res.getViewId(activity,
                "tv_safe_current_login"));


        //签名，点击复制
        mTvToken = view.findViewById(Res.getViewId(activity,
                "tv_safe_current_login_info"));

        //点击复制： "tv_safe_current_login_info" || "iv_copy"
        View.OnClickListener copyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClipboardManager == null) {
                    mClipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                }
                // Copies the shown text minus its first three characters, so the tds_current_id
                // format is expected to put exactly three characters before the token; for
                // example, a shown "ID:abc123" copies "abc123".
                mClipboardManager.setText(mTvToken.getText().toString().substring(3));
                TDSToastManager.instance().showShortMessage(activity, Res
                        .getStringValue(activity, "tds_copy_success"));
            }
        };
        mTvToken.setOnClickListener(copyClickListener);
        view.findViewById(Res.getViewId(activity, "iv_copy")).setOnClickListener(copyClickListener);

        mDeleteView = view.findViewById(Res.getViewId(activity, "tv_account_safe_delete"));

        //删除账号
        mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteAccountDialog();
            }
        });
        mDeleteView.setText(Res.getStringValue(activity, "tds_delete_account"));

        //加载失败错误icon
        mErrorView = view.findViewById(Res.getViewId(activity, "ic_error"));
        // The error icon doubles as a retry button and simply runs the same load() again.
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.load();
            }
        });

        //加载失败错误信息
        mTvErrorMessage = view.findViewById(Res.getViewId(activity, "tv_error"));

        mLLBindContainer = view.findViewById(Res.getViewId(activity, "ll_bind_container"));

        ((TextView) view.findViewById(Res.getViewId(activity, "tv_bind_title"))).setText(Res
                .getStringValue(activity, "tds_account_bind_info"));


        mDeleteViewDivider = view.findViewById(Res.getViewId(activity, "v_divider_2"));

        llRootContainer = view.findViewById(Res.getViewId(activity, "ll_root_container"));

        //请求网络
        mPresenter.load();

        // Registered last, after llRootContainer is assigned, because the insets listener pads
        // that container.
        adaptNotchScreenAndroidP();
    }

    /**
     * 判断是否 是最后一个绑定账号
     *
     * @return true ：是
     */
    private boolean isLastBindAccount() {
        // Counts bound entries but stops at two, since only "exactly one" matters; for example,
        // [bound, unbound, bound] breaks at the third bean with num 2 and returns false. Relies on
        // mAccountBindBeanList already being set by showBindAccount, which is the only place that
        // creates the rows whose clicks call this method.
        int num = 0;
        //可绑账号数量是否不大于1
        for (AccountBindBean accountBindBean : mAccountBindBeanList) {
            if (accountBindBean.isBind()) {
                num++;
                if (num > 1) {
                    break;
                }
            }
        }

        //解绑删除按钮显示则不是最后一个，若数量大于1不是最后一个
        return num == 1 && !isDeleteCurrentAccountButtonVisible;
    }

    @Override
    public void showCurrentAccountInfo(String accountName, String token, boolean isShowDelete) {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        // Stored for isLastBindAccount, which treats a visible delete button as meaning the single
        // bound entry is not the last way into the account.
        this.isDeleteCurrentAccountButtonVisible = isShowDelete;
        controlDeleteViewVisible(isShowDelete ? View.VISIBLE : View.GONE);
        // The guest entry's internal name is swapped for the localized tds_guest string before it
        // is shown.
        if (accountName.equals(LoginEntryType.GUEST.getName())) {
            accountName = Res.getStringValue(activity, "tds_guest");
        }
        //"当前绑定账号"
        mTvCurrentAccount.setText(String.format("%s\uff08%s\uff09",
                Res.getStringValue(activity, "tds_current_account_prefix"),
                Res.getStringValue(activity, "tds_account_format", accountName)));

        //"签名"
        mTvToken.setText(Res.getStringValue(activity, "tds_current_id", token));

        // Clears a previous error state so a successful retry shows the content again.
        mErrorView.setVisibility(View.GONE);

        mLLBindContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError(String errorMessage) {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        // Error state hides the bind list and the delete button together, leaving only the error
        // icon and message.
        mErrorView.setVisibility(View.VISIBLE);
        //隐藏删除
        controlDeleteViewVisible(View.GONE);
        mLLBindContainer.setVisibility(View.GONE);
        // When the device has no network, the generic retry text replaces whatever message the
        // presenter passed.
        if (!NetworkStatusHelper.isNetworkAvailable(activity)) {
            mTvErrorMessage.setText(Res.getStringValue(activity, "tds_network_error_retry"));
        } else {
            mTvErrorMessage.setText(errorMessage);
        }
    }

    @Override
    public void showBindAccount(List<AccountBindBean> beans) {
        // Removes every existing row from index 0 so that repeated loads do not stack duplicate
        // rows.
        if (mLLBindContainer.getChildCount() > 0) {
            mLLBindContainer.removeViews(BIND_VIEW_START, mLLBindContainer.getChildCount());
        }
        mAccountBindBeanList = beans;
        // Rows are added in list order, so child index i always matches mAccountBindBeanList index
        // i; updateBindAccountStatus relies on this.
        for (int i = 0; i < mAccountBindBeanList.size(); i++) {
            final AccountBindBean tokenAccountBindBean = mAccountBindBeanList.get(i);
            View view = constructorBindItemView(tokenAccountBindBean);
            mLLBindContainer.addView(view);
        }

        mLLBindContainer.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
    }


    /**
     * 更新界面绑定账户的状态
     */
    @Override
    public void updateBindAccountStatus(AccountBindBean tokenAccountBindBean) {

        // Finds rows by the entry-name tag set in constructorBindItemView and replaces both the
        // view and the list element at the same index, keeping the two aligned. The loop moves
        // past index i after the swap, so a replaced row is not matched again; if two rows carry
        // the same name, each is replaced.
        for (int i = 0; i < mLLBindContainer.getChildCount(); i++) {
            View childAt = mLLBindContainer.getChildAt(i);
            Object tag = childAt.getTag();
            if (tag.equals(tokenAccountBindBean.getLoginEntryType().getName())) {
                mLLBindContainer.removeViewAt(i);
                mAccountBindBeanList.set(i,tokenAccountBindBean);
                View view = constructorBindItemView(tokenAccountBindBean);
                mLLBindContainer.addView(view, i);

            }
        }
    }

    /**
     * Button and divider always share one visibility so the divider never shows alone.
     */
    private void controlDeleteViewVisible(int visible) {
        mDeleteView.setVisibility(visible);
        mDeleteViewDivider.setVisibility(visible);
    }

    @Override
    public void showToast(String message) {
        if (ActivityUtils.isActivityNotAlive(getActivity())) {
            return;
        }
        TDSToastManager.instance().showShortMessage(getActivity(), message);
    }

    /**
     * First step of deletion: the left "sure" button opens the confirmation dialog and the right
     * cancel button only closes this one.
     */
    @Override
    public void showDeleteAccountDialog() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }


        AccountSimpleContentDialog.newInstance(Res.getStringValue(activity, "tds_delete_account_title"),
                Res.getStringValue(activity, "tds_delete_content"),
                Res.getStringValue(activity, "tds_delete_account_sure"),
                Res.getStringValue(activity, "tds_cancel"),
                new AbstractAlertDialog.AlertClickCallback() {
                    @Override
                    public void onLeftClick() {
                        showConfirmDeleteDialog();
                    }

                    @Override
                    public void onRightClick() {
                    }
                }).show(getChildFragmentManager(), AccountSimpleContentDialog.TAG);
    }

    /**
     * Second step: here the buttons are reversed, with left cancelling and right calling
     * mPresenter.deleteAccount().
     */
    @Override
    public void showConfirmDeleteDialog() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        AccountConfirmDialog.newInstance(Res.getStringValue(activity,
                "tds_delete_account"),
                Res.getStringValue(activity, "tds_delete_confirm_content"),
                Res.getStringValue(activity, "tds_cancel"),
                Res.getStringValue(activity, "tds_delete_account"),
                Res.getStringValue(activity, "tds_delete"),
                new AbstractAlertDialog.AlertClickCallback() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        mPresenter.deleteAccount();
                    }
                }).show(getChildFragmentManager(), AccountConfirmDialog.TAG);
    }


    /**
     * When isLastAccount is true, the title, body and button switch to delete wording, because
     * unbinding the only bound entry is presented as deleting the account; both variants lead to
     * showConfirmUnBindAccountDialog with the same arguments.
     */
    @Override
    public void showUnBindAccountDialog(final AccountBindBean accountBindBean, final boolean isLastAccount) {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        final String accountName = accountBindBean.getLoginEntryType().getName();
        AccountSimpleContentDialog.newInstance(Res.getStringValue(activity,
                isLastAccount ? "tds_delete_account_sure_title" : "tds_unbind_account_title"),
                isLastAccount ? Res.getStringValue(activity, "tds_unbind_delete_content", accountName) : Res
                        .getStringValue(activity, "tds_unbind_content", accountName),
                Res.getStringValue(activity,
                        isLastAccount ? "tds_delete_account_sure" : "tds_unbind_account"),
                Res.getStringValue(activity, "tds_cancel"),
                new AbstractAlertDialog.AlertClickCallback() {
                    @Override
                    public void onLeftClick() {
                        showConfirmUnBindAccountDialog(accountBindBean, isLastAccount);
                    }

                    @Override
                    public void onRightClick() {
                    }
                }).show(getChildFragmentManager(), AccountSimpleContentDialog.TAG);
    }


    /**
     * The right button hands the same bean to the presenter whether the wording was unbind or
     * delete, and the left button only closes the dialog.
     */
    @Override
    public void showConfirmUnBindAccountDialog(final AccountBindBean accountBindBean, final boolean isLastAccount) {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        AccountConfirmDialog.newInstance(isLastAccount ? Res.getStringValue(activity,
                "tds_delete_account") : Res.getStringValue(activity, "tds_unbind_account"),
                Res.getStringValue(activity,
                        isLastAccount ? "tds_delete_confirm_content" : "tds_unbind_confirm_Content"),
                Res.getStringValue(activity, "tds_cancel"),
                Res.getStringValue(activity,
                        isLastAccount ? "tds_delete_account" : "tds_unbind_account_button"),
                Res.getStringValue(activity, isLastAccount ? "tds_delete" : "tds_confirm"),
                new AbstractAlertDialog.AlertClickCallback() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        // 解绑 或者 绑定
                        mPresenter.handlerBindAccount(accountBindBean);
                    }
                }).show(getChildFragmentManager(), AccountConfirmDialog.TAG);
    }

    /**
     * Closing this dialog is the whole sign-in return on the view side.
     */
    @Override
    public void returnSignIn() {
        dismiss();
    }

    /**
     * 构造类型的item获取view
     *
     * @param tokenAccountBindBean 当前绑定的类型
     * @return 返回默认的 账户类型view
     */
    private View constructorBindItemView(final AccountBindBean tokenAccountBindBean) {
        Activity activity = getActivity();
        View itemView = LayoutInflater.from(activity).inflate(Res.getLayoutId(activity,
                "tds_account_type_item"), mLLBindContainer, false);
        ImageView ivIcon = itemView.findViewById(Res.getViewId(activity, "tv_account_item_logo"));
        TextView accountNameView = itemView.findViewById(Res.getViewId(activity,
                "tv_account_item_value"));
        TextView tvBindValue = itemView.findViewById(Res.getViewId(activity,
                "tv_account_unbind"));
        ImageView ivRight = itemView.findViewById(Res.getViewId(activity, "iv_right"));

        String entryName = tokenAccountBindBean.getLoginEntryType().getName();

        ivIcon.setImageResource(LoginEntriesHelper.getLoginEntryRes(activity,
                tokenAccountBindBean.getLoginEntryType(),
                true));
        accountNameView.setText(Res.getStringValue(activity, "tds_account_format", entryName));

        boolean bind = tokenAccountBindBean.isBind();

        ivRight.setImageResource(bind ? Res.getDrawable(activity, "tds_account_right_gray") :
                Res.getDrawable(activity, "tds_account_right"));

        final TDSConfig.BindEntriesConfig bindEntriesConfig = tokenAccountBindBean
                .getAccountBindConfig();
        boolean isCanBindOrUnBind = false;

        if (bind) {
            //是否能 解绑
            isCanBindOrUnBind = bindEntriesConfig != null && bindEntriesConfig.canUnBind == 1;
        } else {
            //是否能 绑定
            isCanBindOrUnBind = bindEntriesConfig != null && bindEntriesConfig.canBind == 1;
        }

        //是否允许 绑定 或者解绑
        tvBindValue.setVisibility(isCanBindOrUnBind ? View.VISIBLE : View.GONE);
        ivRight.setVisibility(isCanBindOrUnBind ? View.VISIBLE : View.GONE);


        // 设置value的颜色
        tvBindValue.setTextColor(bind ? ContextCompat.getColor(activity,
                Res.getColor(activity, "tds_font_gray")) : ContextCompat.getColor(activity,
                Res.getColor(activity, "tds_font_black")));

        //解绑 或者绑定
        tvBindValue.setText(bind ? Res.getStringValue(activity, "tds_unbind") : Res
                .getStringValue(activity, "tds_bind"));

        tvBindValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the bind state at click time. Unbinding first asks for confirmation with
                // the last-account flag, while binding goes straight to the presenter with no
                // dialog.
                if (tokenAccountBindBean.isBind()) {
                    showUnBindAccountDialog(tokenAccountBindBean,isLastBindAccount());
                } else {
                    mPresenter.handlerBindAccount(tokenAccountBindBean);
                }
            }
        });
        itemView.setTag(entryName);
        return itemView;
    }

    /**
     * Does nothing below Android P, where DisplayCutout does not exist, or when the dialog, window
     * or decor view is missing.
     */
    private void adaptNotchScreenAndroidP() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //获取Dialog
            Dialog dialog = this.getDialog();
            if (dialog == null) {
                return;
            }

            //获取Window
            Window window = dialog.getWindow();
            if (window == null) {
                return;
            }
            //获取DecorView
            View decorView = window.getDecorView();
            if (decorView == null) {
                return;
            }
            //添加监听，在DecorView加载完成后就回调
            decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                //window加载完成后回调得到 WindowInsets
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    // Captures the base padding only on the first insets pass; later passes reuse
                    // it, so the insets are added once and never pile up.
                    if (rootContainerPaddingLeft == -1) {
                        calculateRootContainerPadding();
                    }
                    //获取DisplayCutouts
                    DisplayCutout displayCutouts = insets.getDisplayCutout();
                    //判断是否有DisplayCutouts，如果有就设置合适的边距
                    if (displayCutouts != null) {
                        // 设置安全距
                        llRootContainer.setPadding(
                                rootContainerPaddingLeft + displayCutouts.getSafeInsetLeft(),
                                rootContainerPaddingTop + displayCutouts.getSafeInsetTop(),
                                rootContainerPaddingRight + displayCutouts.getSafeInsetRight(),
                                rootContainerPaddingBottom + displayCutouts.getSafeInsetBottom());
                    }
                    return insets;
                }
            });
        }
    }

    /**
     * Records the container's current padding as the base for the cutout sums.
     */
    private void calculateRootContainerPadding() {
        rootContainerPaddingLeft = llRootContainer.getPaddingLeft();
        rootContainerPaddingTop = llRootContainer.getPaddingTop();
        rootContainerPaddingRight = llRootContainer.getPaddingRight();
        rootContainerPaddingBottom = llRootContainer.getPaddingBottom();
    }

    /**
     * Stretches the dialog window to the whole screen with a transparent background, and on P and
     * later also allows drawing into the cutout area.
     */
    private void resetWindowAttribute() {
        Dialog dialog = getDialog();
        if (dialog == null
                || getActivity() == null
                || getActivity().getWindowManager() == null
                || dialog.getWindow() == null) {
            return;
        }

        // Edits the window's own attribute object and writes it back with setAttributes below.
        final WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();

        attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attr.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();

            View decor = window.getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // SHORT_EDGES lets the window extend into the cutout on the short screen edges,
                // which is why adaptNotchScreenAndroidP must pad the content back out of it.
                attr.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(attr);
            }

            // Lays the content out as if the status bar were absent, so the layout can start at
            // the top of the screen.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        //加上 FLAG_FULLSCREEN, 让dialog大小等于屏幕大小
        dialog.getWindow().setAttributes(attr);
        // setLayout is applied after setAttributes so that MATCH_PARENT is the size the window
        // ends up with.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Hides the status bar, so the dialog's size equals the screen's.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
