/*
 * Builds and shows three families of dialogs: a loading dialog with a spinning image, a message
 * dialog with up to three tappable choices, and an edit dialog with a text field. Each public
 * overload only fills in defaults and forwards to a private builder (createLoadingDialog, dialog
 * or one of two editDialog variants). Each builder inflates a layout, hides rows whose text is
 * empty, wires click listeners that report a numeric code to the caller's callback, and shows the
 * result. The newest instance of each family is kept in its own field (loadingDialog, dialog,
 * editDialog), so the matching close or isShow method acts on the most recently built one.
 */
package com.garravio.webcore.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.webcore.R;
import com.garravio.webcore.util.Common;
import com.garravio.webcore.widget.MyEditText;

/**
 * Every method here creates, shows or dismisses Android views, so callers must be on the main
 * thread.
 */
public class LoadingDialog {

    /**
     * Latest loading dialog; it stays null until a progressDialogShow or
     * progressDialogShowIsCancelable overload has run.
     */
    private Dialog loadingDialog;
    /**
     * Latest edit dialog. The edit dialogs' click listeners read this field at click time, not at
     * build time.
     */
    private AlertDialog editDialog;
    /**
     * Latest message dialog built by dialog(), kept so that dialogDismiss can close it.
     */
    private Dialog dialog;

    public void progressDialogShow(Context context) {
        // Each call builds a new dialog and overwrites loadingDialog, so close, dismiss and isShow
        // only act on the most recently created one. A dialog from an earlier call that is still
        // on screen is dismissed before the new one is built.
        loadingDialog = createLoadingDialog(context, context.getResources().getString(R.string.loading), false, null, null);
        // The context is cast to Activity, so this overload needs an Activity context or the cast
        // throws. The isFinishing check avoids showing a window for an Activity that is already
        // closing.
        if ((!loadingDialog.isShowing() && !((Activity) context).isFinishing())) {
            loadingDialog.show();//显示加载框
        }
    }

    /**
     * Unlike the other overloads, this one returns the new dialog, so the caller can also dismiss
     * it or attach listeners to it directly.
     */
    public Dialog progressDialogShow(Context context, String tip) {
        loadingDialog = createLoadingDialog(context, tip, false, null, null);
        // The dialog was built on the previous line and has not been shown yet, so isShowing is
        // false and show always runs. This overload does not check whether the Activity is
        // finishing.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();//显示加载框
        }
        return loadingDialog;
    }

    /**
     * The listener is passed on as the dialog's cancel listener, so it fires when the dialog is
     * cancelled rather than on every dismiss.
     */
    public void progressDialogShow(Context context, String tip, DialogInterface.OnCancelListener onCancelListener) {
        loadingDialog = createLoadingDialog(context, tip, false, onCancelListener, null);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();//显示加载框
        }
    }

    /**
     * The default tip text comes from the R.string.loading resource. The true flag reaches
     * createLoadingDialog as isCancelable.
     */
    public void progressDialogShowIsCancelable(Context context) {
        loadingDialog = createLoadingDialog(context, context.getResources().getString(R.string.loading), true, null, null);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();//显示加载框
        }
    }

    public void progressDialogShowIsCancelable(Context context, String tip) {
        loadingDialog = createLoadingDialog(context, tip, true, null, null);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();//显示加载框
        }
    }

    /**
     * Passing a click listener makes createLoadingDialog show the exit row and route its taps to
     * that listener.
     */
    public void progressDialogShowIsCancelable(Context context, View.OnClickListener listener) {
        loadingDialog = createLoadingDialog(context, context.getResources().getString(R.string.loading), true, null, listener);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();//显示加载框
        }
    }

    public void progressDialogShowIsCancelable(Context context, String tip, View.OnClickListener listener) {
        loadingDialog = createLoadingDialog(context, tip, true, null, listener);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();//显示加载框
        }
    }


    /**
     * This dereferences loadingDialog without a null check, so a show overload must have run
     * first. Its body is the same as progressDialogDismiss.
     */
    public void progressDialogClose() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();//关闭加载框
        }
    }


    public void progressDialogDismiss() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();//关闭加载框
        }
    }

    /**
     * Reports only on the most recent loading dialog. It needs a prior show call for the same
     * reason as progressDialogClose.
     */
    public boolean isShow() {
        return loadingDialog.isShowing();
    }


    /**
     * Reads this.loadingDialog only to dismiss an old dialog. It returns a new dialog without
     * storing it, and each caller assigns the result to the field.
     */
    private Dialog createLoadingDialog(Context context, String msg, boolean isCancelable,
                                       DialogInterface.OnCancelListener onCancelListener, View.OnClickListener listener) {
        // Dismissing the old dialog before building a new one keeps two loading dialogs from
        // stacking on screen.
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // The view is inflated with no parent. Only the FrameLayout found inside it is later given
        // to the dialog as its content.
        View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
        ImageView loadingImg = (ImageView) v.findViewById(R.id.loading_img);// loading png动画
        FrameLayout layout1 = (FrameLayout) v.findViewById(R.id.dialog_view);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
        LinearLayout exit = (LinearLayout) v.findViewById(R.id.exit_lin);// 退出按钮
        //加载动画
        Animation myAnimation_Rotate = AnimationUtils.loadAnimation(context, R.anim.rotate_action);
        //使用ImageView显示动画
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator keeps the rotation at a constant speed, with no easing at the
        // start or end of each turn.
        myAnimation_Rotate.setInterpolator(lin);
        loadingImg.startAnimation(myAnimation_Rotate);//开始动画
        //加载提示信息
        if (!TextUtils.isEmpty(msg)) {
            // When msg is null or empty, the tip keeps whatever text the layout defines.
            tipTextView.setText(msg);// 设置加载信息
        }
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        // The local loadingDialog shadows the field of the same name. Everything set below applies
        // only to the new instance.
        if (isCancelable) {
            //点击不会取消dialog
            loadingDialog.setCancelable(false);
        }
        // With no listener given, cancelling the dialog triggers no callback.
        if (onCancelListener != null) {
            loadingDialog.setOnCancelListener(onCancelListener);
        }
        // The exit row is made visible only when a listener is given. Otherwise it keeps the
        // visibility set in the layout.
        if (listener != null) {
            exit.setVisibility(View.VISIBLE);
            exit.setOnClickListener(listener);
        }
        // The frame fills the dialog window in both directions. The window's size itself comes
        // from the R.style.loading_dialog theme.
        loadingDialog.setContentView(layout1, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        return loadingDialog;
    }

    public static CallbackListener OnCallbackListener = null;
    public static CallbackListener EditOnCallbackListener = null;
    public static CallbackListener EditControlCallbackListener = null;
    private static final int Time = 60;

    /**
     * The prompt text shows as an underlined link under the message. Tapping it reports code 3 to
     * the callback.
     */
    public void alertDialogCallbackByPrompt(Context context, String title, String message, String okStr, String promptStr, CallbackListener callback) {
        dialog(context, title, message, null, okStr, "", promptStr, callback);
    }

    /**
     * The exit text is empty, so dialog() hides the exit button and its divider, leaving only the
     * ok button, which reports 1.
     */
    public void alertDialogCallback(Context context, String title, String message, String okStr, CallbackListener callback) {
        dialog(context, title, message, null, okStr, "", "", callback);
    }

    public void alertDialogCallback(Context context, String title, String message, String okStr, String exitStr, CallbackListener callback) {
        dialog(context, title, message, null, okStr, exitStr, "", callback);
    }

    /**
     * The message string is empty because dialog() shows the Spanned instead whenever it is
     * non-null.
     */
    public void alertDialogCallback(Context context, String title, Spanned spanned, String okStr, String exitStr, CallbackListener callback) {
        dialog(context, title, "", spanned, okStr, exitStr, "", callback);
    }

    public void alertDialog(Context context, String title, String message, String okStr) {
        dialog(context, title, message, null, okStr, "", "", null);
    }

    public void alertDialog(Context context, String title, String message, String okStr, String exitStr) {
        dialog(context, title, message, null, okStr, exitStr, "", null);
    }

    /**
     * The title is empty, so the title row is hidden. The left button reports 1 and the right
     * button reports 2.
     */
    public void alertDialog(Context context, String msg, String leftStr, String rightStr, CallbackListener callback) {
        dialog(context, "", msg, null, leftStr, rightStr, "", callback);
    }


    public void alertDialog(Context context, String message, String okStr) {
        dialog(context, "", message, null, okStr, "", "", null);
    }


    /**
     * Reports 1 for ok, 2 for exit and 3 for prompt to the callback, if one is given. Each tap
     * then dismisses the dialog it came from. Empty title, exit or prompt strings hide their rows.
     */
    private void dialog(Context context, String title, String message, Spanned spanned, String okStr, final String exitStr, String promptStr, final CallbackListener callback) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_v2, null);
        // This final local is captured by the three click listeners, so they are bound to this one
        // dialog and not to the shared field.
        final Dialog current = new Dialog(context, R.style.mystyle);
        final LinearLayout titleLin = (LinearLayout) view.findViewById(R.id.title_lin);
        TextView titleText = (TextView) view.findViewById(R.id.title);
        TextView msgText = (TextView) view.findViewById(R.id.msg);
        TextView okText = (TextView) view.findViewById(R.id.ok);
        TextView exitText = (TextView) view.findViewById(R.id.exit);

        TextView prompt = (TextView) view.findViewById(R.id.prompt);
        View views = view.findViewById(R.id.view);
        LinearLayout promptLin = (LinearLayout) view.findViewById(R.id.prompt_lin);

        //标题
        if (!TextUtils.isEmpty(title)) {
            // An empty or null title hides the whole title row rather than leaving a blank header.
            titleLin.setVisibility(View.VISIBLE);
            titleText.setText(title);
        } else {
            titleLin.setVisibility(View.GONE);

        }
        // A non-null Spanned wins over the plain message, which keeps any styling in the text.
        if (spanned != null) {
            msgText.setText(spanned);
        } else {
            msgText.setText(message);
        }
        okText.setText(okStr);
        exitText.setText(exitStr);

        // The callback runs before dismiss, so the caller still sees the dialog on screen while
        // handling code 1.
        okText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.callback(1);
                }
                // This dismisses the dialog this button belongs to, even if dialog() runs again
                // before this click.
                current.dismiss();
            }
        });

        // The divider view is hidden together with the exit button, so a single ok button is not
        // shown next to an empty separator.
        if (TextUtils.isEmpty(exitStr)) {
            exitText.setVisibility(View.GONE);
            views.setVisibility(View.GONE);
        } else {
            exitText.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(promptStr)) {
            promptLin.setVisibility(View.GONE);
        } else {
            promptLin.setVisibility(View.VISIBLE);
            // The span covers the whole string. For a prompt of "Help" (length 4), the underline
            // covers characters 0 to 4.
            SpannableString content = new SpannableString(promptStr);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            prompt.setText(content);
        }

        // Tapping exit reports 2 and then closes this dialog.
        exitText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.callback(2);
                }
                current.dismiss();
            }
        });

        // The prompt link reports 3. This listener is attached even when the prompt row is hidden,
        // but a hidden row cannot be tapped.
        prompt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.callback(3);
                }
                current.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.mystyle);
        // The new dialog replaces any earlier one in the field, so dialogDismiss only reaches the
        // newest message dialog.
        dialog = current;
        // Touches outside the window do not close the dialog, so the user must pick one of the
        // shown buttons.
        dialog.setCanceledOnTouchOutside(false);
        // show runs before setContentView here, and the window attributes are changed after both.
        dialog.show();
        dialog.setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow()
                .getAttributes();
        // The dialog is the screen width from Common.getWidth minus 50. If getWidth returns 1080,
        // the window is 1030 wide.
        params.width = Common.getWidth(context) - 50;
        dialog.getWindow().setAttributes(params);
    }


    /**
     * Closes only the dialog held in the field. Earlier message dialogs still on screen are not
     * touched.
     */
    public void dialogDismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The editStr argument pre-fills the text field. A false isDismiss keeps the dialog open after
     * a tap until editDialogDismiss is called.
     */
    public void alertEditDialogCallback(Context context, String title, String message, String editStr, String okStr, String exitStr, boolean isDismiss,
                                        EditCallbackListener callback) {
        editDialog(context, title, null, "", false, message, editStr, "", "", okStr, exitStr, false, isDismiss, false, false, callback, null);
    }

    public void alertEditDialogCallback(Context context, String title, String message, String okStr, String exitStr, boolean isDismiss,
                                        EditCallbackListener callback) {
        editDialog(context, title, null, "", false, message, "", "", "", okStr, exitStr, false, isDismiss, false, false, callback, null);
    }

    /**
     * @param context
     * @param title      标题
     * @param message
     * @param hint       编辑器hint
     * @param promptStr  提示语
     * @param okStr      确定按钮值
     * @param exitStr    取消按钮值
     * @param isDismiss  true : 自动销毁  false： 不自动销毁
     * @param isPass     true : 密码模式  false： 非密码模式
     * @param isIputType true : 数字密码模式
     * @param callback
     */

    public void alertEditDialogCallback(Context context, String title, String message, String hint, String promptStr,
                                        String okStr, String exitStr, boolean isDismiss, boolean isPass, boolean isIputType, EditCallbackListener callback) {
        // Both isPass and isIputType are forwarded. If both are true, editDialog applies the
        // numeric password type last, so that one wins.
        editDialog(context, title, null, "", false, message, "", hint, promptStr, okStr, exitStr, false, isDismiss, isPass, isIputType, callback, null);
    }

    public void alertEditDialogCallback(Context context, String title, String content, Boolean isShowStrok, String message, String hint,
                                        String promptStr, String okStr, String exitStr, boolean isDismiss, boolean isPass, boolean isIputType, EditCallbackListener callback) {
        editDialog(context, title, null, content, isShowStrok, message, "", hint, promptStr, okStr, exitStr, false, isDismiss, isPass, isIputType, callback, null);
    }


    /**
     * @param context
     * @param title      标题
     * @param content    标题 下方内容
     * @param isShowCode true : 显示获取验证马按钮  false： 不显示获取验证马按钮
     * @param message
     * @param hint
     * @param promptStr
     * @param okStr
     * @param exitStr
     * @param isDismiss
     * @param isPass
     * @param isIputType
     * @param callback
     */

    public void alertEditDialogCallback(Context context, String title, String content, Boolean isShowStrok, String message, String hint,
                                        String promptStr, String okStr, String exitStr, boolean isShowCode, boolean isDismiss, boolean isPass, Boolean isIputType,
                                        EditCallbackListener callback) {
        // isShowCode reveals the code row, its divider and its button. The caller can use the
        // EditCallbackListener to react to ok and exit taps.
        editDialog(context, title, null, content, isShowStrok, message, "", hint, promptStr, okStr, exitStr, isShowCode, isDismiss, isPass, isIputType, callback, null);
    }

    /**
     * @param context
     * @param title          标题
     * @param content        标题 下方内容
     * @param message
     * @param hint
     * @param promptStr
     * @param okStr
     * @param exitStr
     * @param isShowVerifyBtn true : 显示获取验证马按钮  false： 不显示获取验证马按钮
     * @param isDismiss
     * @param isPass
     * @param callback
     * @param controlCallback
     */
    public void alertEditDialogCallback(Context context, Spanned spanned, String content, Boolean isShowStrok, String message, String hint,
                                        String promptStr, String okStr, String exitStr, boolean isShowVerifyBtn, boolean isDismiss, boolean isPass, EditCallbackListener callback,
                                        EditControlCallbackListener controlCallback) {
        // The Spanned becomes the title, which is why the title string is empty. The control
        // callback receives the code button and the title view before the dialog is shown.
        editDialog(context, "", spanned, content, isShowStrok, message, "", hint, promptStr, okStr, exitStr, isShowVerifyBtn, isDismiss, isPass, false, callback, controlCallback);
    }

    public void alertEditDialogCallback(Context context, String title, String message, String hint, String promptStr, int promptColor,
                                        String okStr, String exitStr, boolean isDismiss, boolean isPass, EditCallbackListener callback) {
        // Routes to the shorter editDialog variant, the only one that takes a prompt colour.
        editDialog(context, title, message, "", hint, promptStr, promptColor, okStr, exitStr, isDismiss, isPass, callback);
    }

    /**
     * isDismiss is true, so a tap on ok closes the dialog right after the callback returns.
     */
    public void alertEditDialogCallback(Context context, String message, String hint, String okStr, EditCallbackListener callback) {
        editDialog(context, "", null, "", false, message, "", hint, "", okStr, "", false, true, false, false, callback, null);
    }

    /**
     * The message is empty, so the message view is set to empty text while the title and input
     * field remain.
     */
    public void alertEditDialogNoMessageCallback(Context context, String title, String hint, String okStr, EditCallbackListener callback) {
        editDialog(context, title, null, "", false, "", "", hint, "", okStr, "", false, true, false, false, callback, null);
    }

    /**
     * 不显示标题的 编辑器
     */
    public void alertEditDialogDoNotShowTitleCallback(Context context, String message, String hint, String okStr, EditCallbackListener callback) {
        editDialog(context, "", null, "", false, message, "", hint, "", okStr, "", false, true, false, false, callback, null);
    }


    public void alertEditDialogDoNotShowTitleCallback(Context context, String message, String hint, String okStr, String exitStr, EditCallbackListener callback) {
        editDialog(context, "", null, "", false, message, "", hint, "", okStr, exitStr, false, true, false, false, callback, null);
    }

    public void alertEditDialogDoNotShowTitleCallback(Context context, String message, String hint, String okStr, String exitStr, boolean isDismiss,
                                                      EditCallbackListener callback) {
        editDialog(context, "", null, "", false, message, "", hint, "", okStr, exitStr, false, isDismiss, false, false, callback, null);
    }

    /**
     * 不显示标题,且有默认值输入框的弹出框
     */
    public void alertEditDialogDoNotShowTitleCallback(Context context, String message, String editString, String okStr, boolean isDismiss,
                                                      EditCallbackListener callback) {
        // editString pre-fills the input. No exit text is given, so only the ok button shows.
        editDialog(context, "", null, "", false, message, editString, "", "", okStr, "", false, isDismiss, false, false, callback, null);
    }


    /**
     * Dismisses whichever edit dialog the field holds, which is the one most recently built by
     * either editDialog variant.
     */
    public void editDialogDismiss() {
        if (editDialog != null) {
            editDialog.dismiss();
        }
    }

    /**
     * Sets up visibility first, then texts, then listeners, then creates and shows an AlertDialog
     * with the inflated view. Buttons report 1 for ok and 2 for exit, along with the edit field.
     * isDismiss decides whether a tap also closes the dialog.
     */
    private void editDialog(Context context, String title, Spanned spanned, String content, boolean isShowStroke, String message,
                            String editString, String hint, String promptStr, String okStr, String exitStr, boolean isShowCode, final boolean isDismiss,
                            boolean isPass, Boolean isIputType, final EditCallbackListener callback, final EditControlCallbackListener controlCallBack) {
        View view = LayoutInflater.from(context).inflate(R.layout.edit_dialog, null);
        TextView titleText = (TextView) view.findViewById(R.id.title);
        View titleLin = (View) view.findViewById(R.id.title_lin);
        TextView msgText = (TextView) view.findViewById(R.id.msg);
        // The field itself is handed to the callback, so the caller reads the typed text or
        // changes the field from there.
        final MyEditText editText = (MyEditText) view.findViewById(R.id.edit);
        TextView okText = (TextView) view.findViewById(R.id.ok);
        TextView prompt = (TextView) view.findViewById(R.id.prompt);

        LinearLayout contentLin = (LinearLayout) view.findViewById(R.id.content_lin);//content
        TextView contentText = (TextView) view.findViewById(R.id.content);//content
        LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.msg_lin);

        TextView codeText = (TextView) view.findViewById(R.id.get_code);
        View codeLin = (View) view.findViewById(R.id.code_lin);
        View codeView = (View) view.findViewById(R.id.code_view);

        // An empty prompt is hidden. A prompt that is shown uses the layout's default colour here,
        // unlike the other variant.
        if (TextUtils.isEmpty(promptStr)) {
            prompt.setVisibility(View.GONE);
        } else {
            prompt.setText(promptStr);
            prompt.setVisibility(View.VISIBLE);
        }

        // The code row, its divider and its button are shown or hidden together, so their
        // visibilities always match.
        if (isShowCode) {
            codeView.setVisibility(View.VISIBLE);
            codeLin.setVisibility(View.VISIBLE);
            codeText.setVisibility(View.VISIBLE);
        } else {
            codeView.setVisibility(View.GONE);
            codeLin.setVisibility(View.GONE);
            codeText.setVisibility(View.GONE);
        }

        TextView exitText = (TextView) view.findViewById(R.id.exit);
        // Each setInputType call replaces the previous value and does not merge with it.
        if (isPass) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // With both isPass and isIputType true, this second call leaves the field as a numeric
        // password.
        if (isIputType) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }
        //内容
        if (TextUtils.isEmpty(content)) {
            // Only visibility depends on content. Its text is set further down either way.
            contentLin.setVisibility(View.GONE);
            contentText.setVisibility(View.GONE);
        } else {
            contentLin.setVisibility(View.VISIBLE);
            contentText.setVisibility(View.VISIBLE);
        }

        // A Spanned title always shows the title row. It takes precedence over the string title,
        // which is then ignored.
        if (spanned != null) {
            titleText.setVisibility(View.VISIBLE);
            titleLin.setVisibility(View.VISIBLE);
            titleText.setText(spanned);
        } else {
            if (TextUtils.isEmpty(title)) {
                titleText.setVisibility(View.GONE);
                titleLin.setVisibility(View.GONE);
            } else {
                titleText.setVisibility(View.VISIBLE);
                titleLin.setVisibility(View.VISIBLE);
            }
            // The title text is set even when it is empty, which leaves the hidden view blank.
            titleText.setText(title);
        }
        contentText.setText(content);
        msgText.setText(message);
        // editString is set before the hint, and the hint only shows while the field is empty.
        editText.setText(editString);
        editText.setHint(hint);
        okText.setText(okStr);
        exitText.setText(exitStr);
        if (controlCallBack != null) {

            // This runs before the dialog exists. The caller can set text or listeners on the code
            // button and the title here, for example to start a countdown.
            controlCallBack.EditControlCallback(codeText, titleText);
        }


        // The callback runs before any dismiss, so the caller can read or validate the field while
        // the dialog is still open.
        okText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.EditCallback(1, editText);
                }
                // With isDismiss false, the dialog stays open after any tap. The caller then
                // closes it through editDialogDismiss.
                if (isDismiss) {
                    editDialog.dismiss();
                }
            }
        });

        // The exit button hides when its text is empty, but its listener below is attached either
        // way.
        if (TextUtils.isEmpty(exitStr)) {
            exitText.setVisibility(View.GONE);
        } else {
            exitText.setVisibility(View.VISIBLE);
        }

        // Exit reports 2 with the same field, so the caller can tell a confirm from a cancel.
        exitText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.EditCallback(2, editText);
                }
                if (isDismiss) {
                    editDialog.dismiss();
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        // This assignment has to happen before any click, because the listeners above read
        // editDialog when they run.
        editDialog = builder.create();
        editDialog.setInverseBackgroundForced(true);

        editDialog.setCanceledOnTouchOutside(false);
        // Every dismissal notifies the control callback, whether it comes from a button tap,
        // editDialogDismiss or the back key.
        editDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                if (controlCallBack != null) {
                    controlCallBack.onDialogDismiss();
                }
            }
        });
        // The dialog is shown first and its window width is changed after that.
        editDialog.show();
        WindowManager.LayoutParams params = editDialog.getWindow()
                .getAttributes();
        // Unlike the message dialog, no margin is taken off. If Common.getWidth returns 1080, the
        // window is 1080 wide.
        params.width = Common.getWidth(context);
        editDialog.getWindow().setAttributes(params);
    }

    /**
     * A simpler variant with no content row, no code row and no numeric input type. It adds a
     * prompt colour, and there is no control callback, so dismissals are not reported.
     */
    private void editDialog(Context context, String title, String message, String editString, String hint, String promptStr, int promptColor, String okStr, String exitStr,
                            final boolean isDismiss, boolean isPass, final EditCallbackListener callback) {
        View view = LayoutInflater.from(context).inflate(R.layout.edit_dialog, null);
        TextView titleText = (TextView) view.findViewById(R.id.title);
        View titleLin = (View) view.findViewById(R.id.title_lin);
        TextView msgText = (TextView) view.findViewById(R.id.msg);
        final MyEditText editText = (MyEditText) view.findViewById(R.id.edit);
        TextView okText = (TextView) view.findViewById(R.id.ok);
        TextView prompt = (TextView) view.findViewById(R.id.prompt);
        if (TextUtils.isEmpty(promptStr)) {
            prompt.setVisibility(View.GONE);
        } else {
            prompt.setText(promptStr);
            // promptColor is a colour resource id, resolved through the context's Resources, not a
            // packed ARGB value.
            prompt.setTextColor(context.getResources().getColor(promptColor));
            prompt.setVisibility(View.VISIBLE);
        }
        TextView exitText = (TextView) view.findViewById(R.id.exit);
        if (isPass) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // This only hides the title when it is empty. There is no else branch, so the layout's own
        // visibility applies otherwise.
        if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
            titleLin.setVisibility(View.GONE);
        }
        titleText.setText(title);
        msgText.setText(message);
        editText.setText(editString);
        editText.setHint(hint);
        okText.setText(okStr);
        exitText.setText(exitStr);

        // As in the longer variant, the callback gets 1 and the field, and dismissal depends on
        // isDismiss.
        okText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.EditCallback(1, editText);
                }
                if (isDismiss) {
                    editDialog.dismiss();
                }
            }
        });

        if (TextUtils.isEmpty(exitStr)) {
            exitText.setVisibility(View.GONE);
        } else {
            exitText.setVisibility(View.VISIBLE);
        }

        exitText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.EditCallback(2, editText);
                }
                if (isDismiss) {
                    editDialog.dismiss();
                }
            }
        });

        // No theme is passed to this builder, unlike the R.style.mystyle used by the message
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        editDialog = builder.create();
        editDialog.setInverseBackgroundForced(true);
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.show();
        WindowManager.LayoutParams params = editDialog.getWindow()
                .getAttributes();
        params.width = Common.getWidth(context);
        editDialog.getWindow().setAttributes(params);
    }

    /**
     * The int passed in is 1 for ok, 2 for exit and 3 for the prompt link of the message dialog.
     */
    public interface CallbackListener {
        void callback(int callback);
    }

    /**
     * The code is 1 for ok or 2 for exit, and the field is passed so the typed text can be read.
     */
    public interface EditCallbackListener {
        void EditCallback(int callback, MyEditText editText);
    }

    /**
     * EditControlCallback runs once before show, with the code button and title view.
     * onDialogDismiss runs whenever that edit dialog closes.
     */
    public interface EditControlCallbackListener {
        void EditControlCallback(TextView codeText, TextView titleText);

        void onDialogDismiss();
    }
}
