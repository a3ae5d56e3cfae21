/*
 * Shows the prompt that opens when the user declines the agreement, offering either to exit the
 * game or to go back. The factory takes no input, and onViewCreated fills the tip and both buttons
 * from string resources. Both buttons share one onClick, which tells them apart by comparing the
 * clicked view against the stored fields.
 */
package com.xd.intl.common.ui;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xd.intl.common.R;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.widget.SafeDialogFragment;

/**
 * 服务协议不同意提示框
 */
public class AgreementDisagreeTipsDialogFragment extends SafeDialogFragment implements View.OnClickListener
{
    /**
     * Holds the same string the agreement dialog passes as its show tag, though that caller writes
     * the literal instead of this constant.
     */
    public static final String TAG = "AgreementDisagreeTipsDialogFragment";

    private TextView tvTips;

    private TextView btnDisagree;

    private TextView btnCheckProtocol;

    /**
     * Sets no arguments bundle, so the dialog has no input to restore when it is recreated.
     */
    public static AgreementDisagreeTipsDialogFragment newInstance()
    {
        return new AgreementDisagreeTipsDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.dialog_agreement_disagree_tips, container, false);
    }

    @Override
    public void onStart()
    {
        // Full-screen setup runs before super.onStart, which shows the dialog.
        setupDialogFullScreen();
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        convertData();
    }

    private void initView(View rootView)
    {
        // These ids must exist in dialog_agreement_disagree_tips, because a missing view leaves
        // its field null and the setText calls below would throw.
        tvTips = rootView.findViewById(R.id.tv_tips);
        btnDisagree = rootView.findViewById(R.id.btn_disagree);
        btnCheckProtocol = rootView.findViewById(R.id.btn_check_protocol);
        tvTips.setText(Res.getStringValue(getActivity(), "xdg_decline_agreement_tips"));
        btnDisagree.setText(Res.getStringValue(getActivity(), "xdg_common_exit_game"));
        btnCheckProtocol.setText(Res.getStringValue(getActivity(), "xdg_common_back"));
        // Lets long tip text scroll inside the fixed-size TextView.
        tvTips.setMovementMethod(ScrollingMovementMethod.getInstance());

        btnDisagree.setOnClickListener(this);
        btnCheckProtocol.setOnClickListener(this);
    }


    private void convertData()
    {
    }

    @Override
    public void onClick(View view)
    {
        // Matching by reference works because initView stores each button in its own field. A
        // click from any other view does nothing.
        if (view == btnDisagree)
        {
            // Declining ends the whole process with status 0. No callback reaches the host.
            System.exit(0);
        }
        else if (view == btnCheckProtocol)
        {
            // Back dismisses only this prompt, returning to the agreement dialog beneath it.
            dismissAllowingStateLoss();
        }
    }
}
