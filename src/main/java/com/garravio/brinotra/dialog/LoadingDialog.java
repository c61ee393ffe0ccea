/*
 * Builds and shows three kinds of dialogs from layout resources: a loading overlay with a spinning
 * image, a message dialog with up to three clickable actions, and a dialog with an editable field.
 * Public overloads only fill in default arguments, with "" meaning a part is hidden, and then
 * delegate to the private builders createLoadingDialog, dialog and editDialog. Each builder stores
 * its newest dialog in an instance field, so the matching close or dismiss method always acts on
 * the most recent one. Button clicks report an int code to a CallbackListener or
 * EditCallbackListener, and the edit callback also passes the field itself so the caller can read
 * what was typed.
 */
package com.garravio.brinotra.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.SpannableString;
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

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.MyEditText;

public class LoadingDialog {
    /**
     * Holds the most recently built loading dialog. It stays null until one of the
     * progressDialogShow methods runs, so progressDialogClose, progressDialogDismiss and isShow
     * need a show call first or they throw a NullPointerException.
     */
    private Dialog loadingDialog;
    public static CallbackListener OnCallbackListener = null;
    public static CallbackListener EditOnCallbackListener = null;
    /**
     * Holds the latest message dialog built by dialog(). Its click listeners read this field at
     * click time, not at build time, so each click dismisses whatever dialog the field holds at
     * that moment.
     */
    private android.app.Dialog dialog;
    /**
     * Holds the latest edit dialog. As with dialog, the ok and exit listeners read this field when
     * they are clicked.
     */
    private AlertDialog editDialog;

    public void progressDialogShow(Context context) {
        // Each call builds a new dialog and replaces loadingDialog. A dialog shown earlier is
        // dismissed first (in createLoadingDialog), so progressDialogClose can reach the one that
        // is showing.
        loadingDialog = createLoadingDialog(context, "", false, null, null);
        if (!loadingDialog.isShowing()) {
            // The cast requires the context to be an Activity; any other Context throws
            // ClassCastException here. Of the show methods, only this overload skips showing when
            // the activity is finishing.
            if (!((Activity) context).isFinishing()) {
                loadingDialog.show();
            }
        }
    }

    /**
     * A null or empty msg keeps the default text of the tipTextView from the layout, because
     * createLoadingDialog only sets text that passes TextUtils.isEmpty.
     */
    public void progressDialogShow(Context context, String msg) {
        loadingDialog = createLoadingDialog(context, msg, false, null, null);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * The dialog stays cancelable here, because bool is false, so the back key cancels it and
     * onCancelListener then runs.
     */
    public void progressDialogShow(Context context, String msg,
            DialogInterface.OnCancelListener onCancelListener) {
        loadingDialog = createLoadingDialog(context, msg, false,
                onCancelListener, null);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Passing true as bool makes createLoadingDialog call setCancelable(false). The back key
     * therefore does not close this dialog, and only progressDialogClose or progressDialogDismiss
     * removes it.
     */
    public void progressDialogShowIsCancelable(Context context) {
        loadingDialog = createLoadingDialog(context, "", true, null, null);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void progressDialogShowIsCancelable(Context context, String msg) {
        loadingDialog = createLoadingDialog(context, msg, true, null, null);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * The listener makes the exit row visible and receives its clicks. The click itself does not
     * dismiss the dialog, so the listener has to call progressDialogClose if the overlay should go
     * away.
     */
    public void progressDialogShowIsCancelable(Context context,
            android.view.View.OnClickListener onClickListener) {
        loadingDialog = createLoadingDialog(context, "", true,
                null, onClickListener);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void progressDialogShowIsCancelable(Context context, String msg,
            android.view.View.OnClickListener onClickListener) {
        loadingDialog = createLoadingDialog(context, msg, true,
                null, onClickListener);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Dismisses only the dialog held in loadingDialog. One that was replaced earlier has already
     * been dismissed by createLoadingDialog.
     */
    public void progressDialogClose() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void progressDialogDismiss() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public boolean isShow() {
        return loadingDialog.isShowing();
    }

    /**
     * Inflates loading_dialog, starts the rotation on loading_img and wraps the dialog_view
     * FrameLayout in a Dialog styled with loading_dialog. It returns the dialog without showing
     * it, and the callers show it.
     */
    private Dialog createLoadingDialog(Context context, String msg,
            boolean bool, DialogInterface.OnCancelListener onCancelListener,
            android.view.View.OnClickListener onClickListener) {
        // Dismisses the previous overlay before it is replaced. Without this step it would stay on
        // screen with no reference left to close it.
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
        ImageView loadingImg = (ImageView) v.findViewById(R.id.loading_img);
        FrameLayout layout = (FrameLayout) v.findViewById(R.id.dialog_view);// 加载布局
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
        LinearLayout exit=(LinearLayout) v.findViewById(R.id.exit_lin);
        //载入动画
        Animation myAnimation_Rotate = AnimationUtils.loadAnimation(context,
                R.anim.rotate_action);
        // A linear interpolator keeps the rotation at a steady speed, so the spinner does not
        // speed up and slow down on each turn.
        LinearInterpolator lin = new LinearInterpolator();
        myAnimation_Rotate.setInterpolator(lin);
        loadingImg.startAnimation(myAnimation_Rotate);// 播放动画

        if (!TextUtils.isEmpty(msg)) {
            tipTextView.setText(msg);// 设置文字
        }
        // 创建自定义样式dialog
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        // Only true changes cancelability. False leaves the Dialog default, which lets the back
        // key cancel it.
        if (bool) {
            loadingDialog.setCancelable(false);
        }
        if (onCancelListener != null) {
            loadingDialog.setOnCancelListener(onCancelListener);
        }
        // Without a listener the exit row keeps whatever visibility the layout gives it, so a
        // visible close control appears only when there is something to handle its click.
        if (onClickListener != null) {
            exit.setVisibility(View.VISIBLE);
            exit.setOnClickListener(onClickListener);
        }
        // FILL_PARENT in both directions makes the overlay fill the dialog window, whose size
        // comes from the loading_dialog style.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));// 设置布局

        return loadingDialog;
    }

    /**
     * Codes sent by dialog(): 1 for the ok button, 2 for the exit button, 3 for the underlined
     * prompt. The dialog_close view dismisses without calling back.
     */
    public interface CallbackListener {
        void callback(int callback);
    }

    /**
     * Shows title, message, one ok button and an underlined prompt link that reports code 3. No
     * exit button is shown.
     */
    public void alertDialogCallbackByPrompt(Context context, String title,
            String msg, String leftStr, String promptStr, CallbackListener okClick) {
        dialog(context, title, msg, leftStr, "", promptStr, okClick);
    }

    public void alertDialogCallback(Context context, String title,
            String msg, String leftStr, CallbackListener okClick) {
        dialog(context, title, msg, leftStr, "", "", okClick);
    }

    public void alertDialogCallback(Context context, String title,
            String msg, String leftStr, String exitStr,
            CallbackListener okClick) {
        dialog(context, title, msg, leftStr, exitStr, "", okClick);
    }

    public void alertDialog(Context context, String title, String msg,
            String leftStr) {
        dialog(context, title, msg, leftStr, "", "", null);
    }

    public void alertDialog(Context context, String title, String msg,
            String leftStr, String exitStr) {
        dialog(context, title, msg, leftStr, exitStr, "", null);
    }

    /**
     * Two buttons and no title: leftStr reports 1 and rightStr reports 2 to okClick.
     */
    public void alertDialog(Context context, String msg, String leftStr,
            String rightStr, CallbackListener okClick) {
        dialog(context, "", msg, leftStr, rightStr, "", okClick);
    }

    public void alertDialog(Context context, String msg, String leftStr) {
        dialog(context, "", msg, leftStr, "", "", null);
    }

    /**
     * Any empty title, rightStr or promptStr hides its part: the title, the exit button or the
     * prompt row. The message and the ok button are always shown, and every click on ok, exit or
     * prompt ends in a dismiss.
     */
    private void dialog(Context context, String title, String msg,
            String leftStr, String rightStr, String promptStr,
            final CallbackListener okClick) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog, null);

        TextView titleTv = (TextView) view.findViewById(R.id.title);
        TextView msgTv = (TextView) view.findViewById(R.id.msg);
        TextView ok = (TextView) view.findViewById(R.id.ok);
        TextView exit = (TextView) view.findViewById(R.id.exit);
        TextView prompt = (TextView) view.findViewById(R.id.prompt);
        TextView close = (TextView) view.findViewById(R.id.dialog_close);
        LinearLayout promptlin = (LinearLayout) view.findViewById(R.id.prompt_lin);

        if (!TextUtils.isEmpty(title)) {
            titleTv.setVisibility(View.VISIBLE);
            // 标题
            titleTv.setText(title);
        } else {
            titleTv.setVisibility(View.GONE);
        }
        // 提示
        msgTv.setText(msg);
        // 按钮
        ok.setText(leftStr);
        exit.setText(rightStr);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (okClick != null) {
                    okClick.callback(1);
                }

                // The callback runs before the dismiss, so a callback that opens a new message
                // dialog stores it in dialog first, and this line then dismisses that new one.
                dialog.dismiss();
            }
        });
        if (TextUtils.isEmpty(rightStr)) {
            exit.setVisibility(View.GONE);
        } else {
            exit.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(promptStr)) {
            promptlin.setVisibility(View.GONE);
        } else {
            promptlin.setVisibility(View.VISIBLE);
            // The underline spans the whole string; for "Help" it covers indexes 0 to 4.
            SpannableString content = new SpannableString(promptStr);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            prompt.setText(content);

        }
        // Closes the dialog without calling okClick, so the caller gets no code for this path.
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();

            }
        });
        exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (okClick != null) {
                    okClick.callback(2);
                }
                dialog.dismiss();

            }
        });
        prompt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (okClick != null) {
                    okClick.callback(3);
                }
                dialog.dismiss();
            }
        });

        new AlertDialog.Builder(context, R.style.mystyle);
        dialog = new Dialog(context, R.style.mystyle);
        dialog.setCanceledOnTouchOutside(false);
        // The window attributes are changed after show(). The width is the value from
        // Common.getWidth minus 50 pixels; for example, 1080 gives 1030.
        dialog.show();
        dialog.setContentView(view);
        WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
        wl.width = Common.getWidth(context) - 50;
        dialog.getWindow().setAttributes(wl);
    }

    /**
     * Reaches only the latest message dialog stored in dialog; older ones cannot be closed from
     * here.
     */
    public void dialogDismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Code 1 is the ok button and 2 is the exit button. The MyEditText is passed so the callback
     * can read or change the typed text.
     */
    public interface EditCallbackListener {
        void EditCallback(int callback, MyEditText myEditText);
    }

    /**
     * Arguments land by position in editDialog: leftStr prefills the field, rightStr labels the ok
     * button and promptStr labels the exit button. No hint and no prompt line are shown.
     */
    public void alertEditDialogCallback(Context context, String title,
            String msg, String leftStr, String rightStr, String promptStr,
            boolean isDismiss, EditCallbackListener okClick) {
        editDialog(context, title, msg, leftStr, "", "", rightStr, promptStr,
                isDismiss, false, okClick);
    }

    /**
     * By position, rightStr labels the ok button and promptStr labels the exit button. The field
     * starts empty and the dialog has no hint or prompt line.
     */
    public void alertEditDialogCallback(Context context, String title,
            String msg, String rightStr, String promptStr, boolean isDismiss,
            EditCallbackListener okClick) {
        editDialog(context, title, msg, "", "", "", rightStr, promptStr,
                isDismiss, false, okClick);
    }

    /**
     * By position, hint becomes the field hint, leftStr becomes the prompt line text, rightStr
     * labels the ok button and promptStr labels the exit button.
     */
    public void alertEditDialogCallback(Context context, String title,
            String msg, String hint, String leftStr, String rightStr,
            String promptStr, boolean isDismiss, boolean isShowPass,
            EditCallbackListener okClick) {
        editDialog(context, title, msg, "", hint, leftStr, rightStr, promptStr,
                isDismiss, isShowPass, okClick);
    }

    /**
     * Same mapping as the overload above. color is a color resource id that is applied to the
     * prompt line only when that line is non-empty.
     */
    public void alertEditDialogCallback(Context context, String title,
            String msg, String hint, String leftStr, int color,
            String rightStr, String promptStr, boolean isDismiss,
            boolean isShowPass, EditCallbackListener okClick) {
        editDialog(context, title, msg, "", hint, leftStr, color, rightStr,
                promptStr, isDismiss, isShowPass, okClick);
    }

    /**
     * Only the ok button is shown, labelled leftStr, and the dialog closes after the click because
     * isDismiss is true.
     */
    public void alertEditDialogCallback(Context context, String msg,
            String hint, String leftStr, EditCallbackListener okClick) {
        editDialog(context, "", msg, "", hint, "", leftStr, "", true, false,
                okClick);
    }

    /**
     * The message is empty, so only the title, the field with its hint and the ok button carry
     * content.
     */
    public void alertEditDialogNoMessageCallback(Context context,
            String title, String hint, String leftStr, EditCallbackListener okClick) {
        editDialog(context, title, "", "", hint, "", leftStr, "", true, false,
                okClick);
    }

    public void alertEditDialogDoNotShowTitleCallback(Context context,
            String msg, String hint, String leftStr, EditCallbackListener okClick) {
        editDialog(context, "", msg, "", hint, "", leftStr, "", true, false,
                okClick);
    }

    /**
     * Shows two buttons: leftStr reports 1 and rightStr reports 2. The dialog closes after either
     * click.
     */
    public void alertEditDialogDoNotShowTitleCallback(Context context,
            String msg, String hint, String leftStr, String rightStr,
            EditCallbackListener okClick) {
        editDialog(context, "", msg, "", hint, "", leftStr, rightStr, true,
                false, okClick);
    }

    /**
     * With isDismiss false, clicks leave the dialog open. The caller can then check the input and
     * close it with editDialogDismiss.
     */
    public void alertEditDialogDoNotShowTitleCallback(Context context,
            String msg, String hint, String leftStr, String rightStr,
            boolean isDismiss, EditCallbackListener okClick) {
        editDialog(context, "", msg, "", hint, "", leftStr, rightStr,
                isDismiss, false, okClick);
    }

    public void alertEditDialogDoNotShowTitleCallback(Context context,
            String msg, String hint, String leftStr, boolean isDismiss,
            EditCallbackListener okClick) {
        editDialog(context, "", msg, "", hint, "", leftStr, "", isDismiss,
                false, okClick);
    }

    /**
     * Closes only the latest edit dialog held in editDialog.
     */
    public void editDialogDismiss() {
        if (editDialog != null) {
            editDialog.dismiss();
        }
    }

    /**
     * lefthHint is the initial text of the field and rightHint is its hint. An empty rightStr
     * hides the exit button, and isDismiss decides whether a click also closes the dialog after
     * the callback.
     */
    private void editDialog(Context context, String title, String msg,
            String lefthHint, String rightHint, String promptStr,
            String leftStr, String rightStr, final boolean isDismiss,
            boolean isShowPass, final EditCallbackListener okClick) {
        View view = LayoutInflater.from(context).inflate(R.layout.edit_dialog,
                null);

        TextView titleTv = (TextView) view.findViewById(R.id.title);
        View title_lin = view.findViewById(R.id.title_lin);
        TextView msgTv = (TextView) view.findViewById(R.id.msg);
        final MyEditText eiteTv = (MyEditText) view.findViewById(R.id.edit);
        TextView ok = (TextView) view.findViewById(R.id.ok);
        TextView prompt = (TextView) view.findViewById(R.id.prompt);
        if (TextUtils.isEmpty(promptStr)) {
            prompt.setVisibility(View.GONE);
        } else {
            prompt.setText(promptStr);
            prompt.setVisibility(View.VISIBLE);
        }
        TextView exit = (TextView) view.findViewById(R.id.exit);

        // Setting the input type replaces the type from the layout with masked password text. When
        // isShowPass is false the type from the layout is kept.
        if (isShowPass) {
            eiteTv.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // The title row is hidden only when title is empty. Otherwise the layout's own visibility
        // for it is kept.
        if (TextUtils.isEmpty(title)) {
            titleTv.setVisibility(View.GONE);
            title_lin.setVisibility(View.GONE);
        }
        // 标题
        titleTv.setText(title);
        // 提示
        msgTv.setText(msg);
        eiteTv.setText(lefthHint);
        // 按钮
        eiteTv.setHint(rightHint);
        ok.setText(leftStr);
        exit.setText(rightStr);
        // editDialog is read here at click time, so the dismiss targets whichever edit dialog the
        // field holds when the button is pressed.
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (okClick != null) {
                    okClick.EditCallback(1, eiteTv);
                }
                if (isDismiss) {
                    editDialog.dismiss();
                }
            }
        });

        if (TextUtils.isEmpty(rightStr)) {
            exit.setVisibility(View.GONE);
        } else {
            exit.setVisibility(View.VISIBLE);
        }
        exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (okClick != null) {
                    okClick.EditCallback(2, eiteTv);
                }
                if (isDismiss) {
                    editDialog.dismiss();
                }
            }
        });

        // This uses a plain AlertDialog.Builder with no style. setCanceledOnTouchOutside(false)
        // blocks outside taps only, so the back key still cancels the dialog without a callback.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        editDialog = builder.create();
        editDialog.setInverseBackgroundForced(true);
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.show();
        WindowManager.LayoutParams wl = editDialog.getWindow()
                .getAttributes();
        // The width is set after show() and uses the full value from Common.getWidth with no
        // margin, unlike the 50 pixel margin in dialog().
        wl.width = Common.getWidth(context);
        editDialog.getWindow().setAttributes(wl);

    }

    /**
     * This builder matches the other editDialog but also colors the prompt line with a color
     * resource.
     */
    private void editDialog(Context context, String title, String msg,
            String lefthHint, String rightHint, String promptStr, int color,
            String leftStr, String rightStr, final boolean isDismiss,
            boolean isShowPass, final EditCallbackListener okClick) {
        View view = LayoutInflater.from(context).inflate(R.layout.edit_dialog,
                null);

        TextView titleTv = (TextView) view.findViewById(R.id.title);
        View title_lin = view.findViewById(R.id.title_lin);
        TextView msgTv = (TextView) view.findViewById(R.id.msg);
        final MyEditText eiteTv = (MyEditText) view.findViewById(R.id.edit);
        TextView ok = (TextView) view.findViewById(R.id.ok);
        TextView prompt = (TextView) view.findViewById(R.id.prompt);
        if (TextUtils.isEmpty(promptStr)) {
            prompt.setVisibility(View.GONE);
        } else {
            prompt.setText(promptStr);
            // getColor resolves a resource id, so an id that is not a color resource throws
            // Resources.NotFoundException. This line runs only when promptStr is non-empty.
            prompt.setTextColor(context.getResources().getColor(color));
            prompt.setVisibility(View.VISIBLE);
        }
        TextView exit = (TextView) view.findViewById(R.id.exit);

        if (isShowPass) {
            eiteTv.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        if (TextUtils.isEmpty(title)) {
            titleTv.setVisibility(View.GONE);
            title_lin.setVisibility(View.GONE);
        }
        // 标题
        titleTv.setText(title);
        // 提示
        msgTv.setText(msg);
        eiteTv.setText(lefthHint);
        // 按钮
        eiteTv.setHint(rightHint);
        ok.setText(leftStr);
        exit.setText(rightStr);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (okClick != null) {
                    okClick.EditCallback(1, eiteTv);
                }
                if (isDismiss) {
                    editDialog.dismiss();
                }
            }
        });

        if (TextUtils.isEmpty(rightStr)) {
            exit.setVisibility(View.GONE);
        } else {
            exit.setVisibility(View.VISIBLE);
        }
        exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (okClick != null) {
                    okClick.EditCallback(2, eiteTv);
                }
                if (isDismiss) {
                    editDialog.dismiss();
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        editDialog = builder.create();
        editDialog.setInverseBackgroundForced(true);
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.show();
        WindowManager.LayoutParams wl = editDialog.getWindow()
                .getAttributes();
        wl.width = Common.getWidth(context);
        editDialog.getWindow().setAttributes(wl);

    }

    /**
     * Shows the warn layout in a standard AlertDialog with a title and one positive button that
     * dismisses it. No reference to it is kept, so none of this class's dismiss methods can close
     * it.
     */
    public static void fristScheduledOrNumber(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.warn, null);

        new AlertDialog.Builder(context).setTitle("消息").setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

}
