/*
 * Switches a confirm button and its surrounding layout together between an enabled dark look and a
 * disabled grey look, based on two "input incomplete" flags. The login variant has no logic of its
 * own and delegates to the register method.
 */
package com.evralix.mvp_view.helper;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.phonedrone.R;

/**
 * 操作确认按钮状态
 */

public class ConfirmButtonStateHelper {
    /**
     * 用于设置注册确认按钮状态
     *
     * @param context                  上下文
     * @param rl_del                   注册按钮所处RelativeLayout
     * @param btn_register             注册按钮
     * @param isFirstContentIncomplete 第一个EditText的输入框信息是否完整
     * @param isThirdContentIncomplete 第三个EditText的输入框信息是否完整
     */
    public static void SetRegisterConfirmButtonState(Context context,
                                                     RelativeLayout rl_del,
                                                     TextView btn_register,
                                                     boolean isFirstContentIncomplete,
                                                     boolean isThirdContentIncomplete) {

        // Any incomplete field disables both views, so (false, true) disables them and only
        // (false, false) enables them.
        if (isFirstContentIncomplete || isThirdContentIncomplete) {
            // Background and text colour change together with the enabled state, so the look
            // always matches whether taps are accepted.
            rl_del.setBackground(context.getResources().getDrawable(R.color.pf_color_d2d2d2));
            btn_register.setTextColor(context.getResources().getColor(R.color.pf_color_eeeeee));
            btn_register.setEnabled(false);
            // The container is disabled too, so taps on the surrounding layout are also blocked.
            rl_del.setEnabled(false);
        } else {
            rl_del.setBackground(context.getResources().getDrawable(R.color.pf_color_3e4043));
            btn_register.setTextColor(context.getResources().getColor(R.color.pf_color_ffffff));
            btn_register.setEnabled(true);
            rl_del.setEnabled(true);
        }

    }

    /**
     * 用于设置登录确认按钮状态
     *
     * @param context                   上下文
     * @param rl_del                    登录按钮所处RelativeLayout
     * @param btn_login                 登录按钮
     * @param isFirstContentIncomplete  第一个EditText的输入框信息是否完整
     * @param isSecondContentIncomplete 第二个EditText的输入框信息是否完整
     */
    public static void SetLoginConfirmButtonState(Context context,
                                                  RelativeLayout rl_del,
                                                  TextView btn_login,
                                                  boolean isFirstContentIncomplete,
                                                  boolean isSecondContentIncomplete) {
        // The login form's second field takes the place of the register form's third field; the
        // rules are identical.
        SetRegisterConfirmButtonState(context, rl_del, btn_login, isFirstContentIncomplete, isSecondContentIncomplete);
    }
}
