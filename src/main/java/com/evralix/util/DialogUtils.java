/*
 * Builds each dialog in code and tracks which ones are up so they can be closed later. Static
 * fields hold one loading spinner and one save-progress dialog shared by the whole app. Each
 * instance holds its own latest dialog and its own progress dialog. Button dialogs are assembled
 * by buildButtonDialog and shown through show(), which first closes the instance's previous
 * dialog. Every builder checks canShow before creating anything, and every close goes through
 * dismissQuietly, so closing a dialog that is already gone does nothing.
 */
package com.evralix.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evralix.phonedrone.R;

/**
 * The app's dialogs, built in code. Buttons carry the ids callers switch on:
 * R.id.dialog_btn_cancel / R.id.dialog_btn_sure, and R.id.btn_dialog_cancelUpload /
 * R.id.btn_dialog_cancel in the bottom list dialog. A button press closes its dialog and then
 * calls the listener.
 *
 * One loading dialog (network_loadDialog) and one save-progress dialog are shared app-wide.
 */
public class DialogUtils {

    /** The shared loading dialog while it is up, else null. */
    public static Dialog network_loadDialog;
    /**
     * Paired with saveText: both are set by createSaveDialog and cleared together by
     * cancelSaveDialog.
     */
    private static Dialog saveDialog;
    private static TextView saveText;

    /**
     * Used by the builders that take no context, for toasts and string resources, and as the
     * fallback in showContext.
     */
    private final Context context;
    /**
     * The latest dialog shown through show(); a new one closes and replaces it, so each instance
     * keeps at most one of these up.
     */
    private Dialog dialog;
    /**
     * Kept apart from dialog, so cancelDailog leaves it up and creatWaitDialog can update its
     * texts in place.
     */
    private Dialog waitDialog;
    private TextView waitProgressText;
    private TextView waitMessageText;

    public DialogUtils(Context context) {
        this.context = context;
    }

    /* ---------------- shared loading and save dialogs ---------------- */

    public static void createLoadDialog(Context context) {
        // Defaults to cancelable, so the back key can close the spinner.
        createLoadDialog(context, true);
    }

    /** Shows the shared loading spinner (replacing one already up). */
    public static void createLoadDialog(Context context, boolean cancelable) {
        // Closing first keeps network_loadDialog pointing at the only spinner on screen; otherwise
        // the earlier one would stay up with nothing left to close it.
        cancelLoadDialog();
        // Checked after the old spinner is closed, so even on a finishing activity the call still
        // clears the previous one.
        if (!canShow(context)) {
            return;
        }
        // A transparent window, so only the spinner is visible.
        Dialog d = newDialog(context, true);
        LinearLayout box = vertical(context, 24);
        box.addView(new ProgressBar(context));
        d.setContentView(box);
        d.setCancelable(cancelable);
        d.setCanceledOnTouchOutside(false);
        network_loadDialog = d;
        d.show();
    }

    public static void cancelLoadDialog() {
        // Clearing the field makes repeated calls do nothing.
        if (network_loadDialog != null) {
            dismissQuietly(network_loadDialog);
            network_loadDialog = null;
        }
    }

    public static boolean isLoadShowing() {
        // Also false after the back key closed a cancelable spinner, even though the field still
        // holds that dialog.
        return network_loadDialog != null && network_loadDialog.isShowing();
    }

    /** Closes the shared loading dialog. */
    public static void disMissCurrentDialog() {
        cancelLoadDialog();
    }

    /** Shows the shared save-progress dialog (spinner and a line of text). */
    public static void createSaveDialog(Context context) {
        // Same replace-then-check order as createLoadDialog.
        cancelSaveDialog();
        if (!canShow(context)) {
            return;
        }
        Dialog d = newDialog(context, false);
        LinearLayout box = vertical(context, 24);
        box.addView(new ProgressBar(context));
        saveText = text(context, "", 15, Color.BLACK);
        box.addView(saveText);
        d.setContentView(box);
        // Not cancelable, so it stays until cancelSaveDialog is called.
        d.setCancelable(false);
        saveDialog = d;
        d.show();
    }

    public static void setSaveProgress(String text) {
        // Has no effect when no save dialog is up, for example after cancelSaveDialog.
        if (saveText != null) {
            saveText.setText(text);
        }
    }

    public static void cancelSaveDialog() {
        if (saveDialog != null) {
            dismissQuietly(saveDialog);
            saveDialog = null;
            saveText = null;
        }
    }

    /* ---------------- toasts ---------------- */

    public void Toast(String msg) {
        ToastFactory.toastShort(context, msg);
    }

    public void Toast(int resId) {
        ToastFactory.toastShort(context, context.getString(resId));
    }

    /** A message in a small dialog that closes by itself after two seconds. */
    public void CreateToastDialog(String msg) {
        // This dialog is kept in no field; only the delayed close or a touch outside removes it.
        if (!canShow(context)) {
            return;
        }
        final Dialog d = newDialog(context, false);
        LinearLayout box = vertical(context, 20);
        box.addView(text(context, msg, 15, Color.BLACK));
        d.setContentView(box);
        d.setCanceledOnTouchOutside(true);
        d.show();
        // If a touch outside already closed it, dismissQuietly sees it is not showing and does
        // nothing.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissQuietly(d);
            }
        }, 2000);
    }

    /* ---------------- this helper's dialog ---------------- */

    /** Closes the dialog this helper showed last. */
    public void cancelDailog() {
        if (dialog != null) {
            dismissQuietly(dialog);
            dialog = null;
        }
    }

    public void dismissDialog() {
        cancelDailog();
    }

    /** A spinner with an optional message, closed with cancelDailog. */
    public void creatloadDialog(Context context, String msg) {
        // Uses the given context only when it is an Activity; any other context falls back to the
        // helper's own.
        Context c = showContext(context);
        if (!canShow(c)) {
            return;
        }
        Dialog d = newDialog(c, true);
        LinearLayout box = vertical(c, 24);
        box.addView(new ProgressBar(c));
        if (!TextUtils.isEmpty(msg)) {
            box.addView(text(c, msg, 15, Color.WHITE));
        }
        d.setContentView(box);
        // Not cancelable; it closes through cancelDailog or when show() replaces it.
        d.setCancelable(false);
        show(d);
    }

    /** A progress dialog (progress text and message); called again, it updates the texts. */
    public void creatWaitDialog(Context context, String progress, String msg) {
        // While the dialog is up, only the texts change and the context argument is ignored. Once
        // it is closed by any means, a new dialog is built.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitProgressText.setText(progress);
            waitMessageText.setText(msg);
            return;
        }
        Context c = showContext(context);
        if (!canShow(c)) {
            return;
        }
        Dialog d = newDialog(c, true);
        LinearLayout box = vertical(c, 24);
        box.addView(new ProgressBar(c));
        waitProgressText = text(c, progress, 15, Color.WHITE);
        waitMessageText = text(c, msg, 15, Color.WHITE);
        box.addView(waitProgressText);
        box.addView(waitMessageText);
        d.setContentView(box);
        d.setCancelable(false);
        // Not passed through show(), so it can sit alongside the helper's other dialog.
        waitDialog = d;
        d.show();
    }

    public void cancelWaitDailog() {
        if (waitDialog != null) {
            dismissQuietly(waitDialog);
            waitDialog = null;
        }
    }

    public void createDialogWith2Btn(String title, String content, String cancel, String sure,
                                     View.OnClickListener listener) {
        // Cancel is added first, so in the horizontal row it sits at the start and sure at the
        // end.
        buildButtonDialog(true, 0, title, content, Gravity.CENTER,
                new String[]{orDefault(cancel, R.string.Label_cancel), orDefault(sure, R.string.Label_Sure)},
                new int[]{R.id.dialog_btn_cancel, R.id.dialog_btn_sure}, false, listener);
    }

    /** A two-button dialog without a title: the message, followed by value when it is not empty. */
    public void createDialogWith2BtnNoTitle(String message, String value, String cancel, String sure,
                                            View.OnClickListener listener) {
        // For example, message "Delete" and value "3 files" give "Delete 3 files". An empty or
        // null value leaves just the message.
        String content = TextUtils.isEmpty(value) ? message : message + " " + value;
        buildButtonDialog(true, 0, null, content, Gravity.CENTER,
                new String[]{orDefault(cancel, R.string.Label_cancel), orDefault(sure, R.string.Label_Sure)},
                new int[]{R.id.dialog_btn_cancel, R.id.dialog_btn_sure}, false, listener);
    }

    /** A two-button dialog with the buttons stacked (sure above cancel) for long labels. */
    public void createDialogWith2ListBtn(String title, String content, String cancel, String sure,
                                         View.OnClickListener listener) {
        // The order is reversed compared with createDialogWith2Btn, so in the stacked layout sure
        // is on top.
        buildButtonDialog(true, 0, title, content, Gravity.CENTER,
                new String[]{orDefault(sure, R.string.Label_Sure), orDefault(cancel, R.string.Label_cancel)},
                new int[]{R.id.dialog_btn_sure, R.id.dialog_btn_cancel}, true, listener);
    }

    public void createDialogWithSingleBtn(String title, String content, String button) {
        // Each shorter overload fills in defaults: cancelable, no icon and a centered message.
        createDialogWithSingleBtn(true, title, content, button, null);
    }

    public void createDialogWithSingleBtn(String title, String content, String button,
                                          View.OnClickListener listener) {
        createDialogWithSingleBtn(true, title, content, button, listener);
    }

    public void createDialogWithSingleBtn(boolean cancelable, String title, String content, String button,
                                          View.OnClickListener listener) {
        createDialogWithSingleBtn(cancelable, title, content, button, listener, 0, Gravity.CENTER);
    }

    /** iconRes (0 for none) shows left of the title; contentGravity places the message text. */
    public void createDialogWithSingleBtn(boolean cancelable, String title, String content, String button,
                                          View.OnClickListener listener, int iconRes, int contentGravity) {
        // Only a null label falls back to Label_Sure; an empty string is used as given.
        buildButtonDialog(cancelable, iconRes, title, content, contentGravity,
                new String[]{orDefault(button, R.string.Label_Sure)}, new int[]{R.id.dialog_btn_sure},
                false, listener);
    }

    /** A bottom sheet with one action (R.id.btn_dialog_cancelUpload) and cancel (R.id.btn_dialog_cancel). */
    public void createDialogList2Btn(Context context, final View.OnClickListener listener, String item, String cancel) {
        Context c = showContext(context);
        if (!canShow(c)) {
            return;
        }
        final Dialog d = newDialog(c, false);
        LinearLayout box = vertical(c, 0);
        // Both entries go through button(), so the sheet closes before the listener receives the
        // clicked view and its id.
        box.addView(button(c, d, item, R.id.btn_dialog_cancelUpload, listener));
        box.addView(divider(c));
        box.addView(button(c, d, cancel, R.id.btn_dialog_cancel, listener));
        d.setContentView(box);
        Window window = d.getWindow();
        // getWindow can be null, so placement at the bottom and full width is applied only when a
        // window exists.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        show(d);
    }

    /** A list of choices; the listener gets the tapped position. */
    public void createListDialog(AdapterView.OnItemClickListener listener, String[] items) {
        // Tapping an item does not close this dialog; it stays up until cancelDailog runs or
        // another dialog replaces it through show().
        if (!canShow(context)) {
            return;
        }
        Dialog d = newDialog(context, false);
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(listener);
        d.setContentView(list);
        show(d);
    }

    /* ---------------- building ---------------- */

    private void buildButtonDialog(boolean cancelable, int iconRes, String title, String content, int contentGravity,
                                   String[] labels, int[] ids, boolean stacked, View.OnClickListener listener) {
        // Builds with the helper's own context, not with a context argument.
        if (!canShow(context)) {
            return;
        }
        Dialog d = newDialog(context, false);
        LinearLayout box = vertical(context, 20);
        // A title row is added only when there is a title or an icon; when both are present, the
        // icon comes first.
        if (!TextUtils.isEmpty(title) || iconRes != 0) {
            LinearLayout titleRow = new LinearLayout(context);
            titleRow.setGravity(Gravity.CENTER);
            if (iconRes != 0) {
                ImageView icon = new ImageView(context);
                icon.setImageResource(iconRes);
                titleRow.addView(icon);
            }
            if (!TextUtils.isEmpty(title)) {
                titleRow.addView(text(context, title, 18, Color.BLACK));
            }
            box.addView(titleRow);
        }
        if (!TextUtils.isEmpty(content)) {
            TextView message = text(context, content, 15, Color.DKGRAY);
            message.setGravity(contentGravity);
            box.addView(message, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(stacked ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        // labels and ids are paired by index, so ids needs at least labels.length entries.
        for (int i = 0; i < labels.length; i++) {
            TextView b = button(context, d, labels[i], ids[i], listener);
            // In a row, a width of zero with weight 1 splits the space evenly between the buttons;
            // stacked buttons each take the full width.
            buttons.addView(b, stacked
                    ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        box.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        d.setContentView(box);
        d.setCancelable(cancelable);
        show(d);
    }

    /**
     * Closing the previous dialog first keeps the dialog field pointing at the one this helper has
     * on screen.
     */
    private void show(Dialog d) {
        cancelDailog();
        dialog = d;
        d.show();
    }

    private Context showContext(Context given) {
        return given instanceof Activity ? given : context;
    }

    /**
     * Checks only for null, so an empty label is kept as it is.
     */
    private String orDefault(String label, int resId) {
        return label != null ? label : context.getString(resId);
    }

    private static TextView button(Context c, final Dialog d, String label, int id,
                                   final View.OnClickListener listener) {
        // Every button uses the same orange-red text color; the id set here is what listeners
        // switch on.
        TextView b = text(c, label, 16, Color.rgb(0xEF, 0x4E, 0x22));
        b.setId(id);
        int pad = dp(c, 12);
        b.setPadding(pad, pad, pad, pad);
        b.setClickable(true);
        // The dialog is dismissed before the listener runs, so a listener that opens a new dialog
        // does not have it closed by this click.
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissQuietly(d);
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return b;
    }

    private static View divider(Context c) {
        View line = new View(c);
        line.setBackgroundColor(Color.LTGRAY);
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return line;
    }

    private static Dialog newDialog(Context c, boolean transparent) {
        Dialog d = new Dialog(c);
        // Android requires this request before any content is set, which is why it happens here,
        // before every setContentView.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = d.getWindow();
        if (window != null) {
            if (transparent) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } else {
                // Opaque dialogs get a white background with corners rounded to 8 dp.
                GradientDrawable bg = new GradientDrawable();
                bg.setColor(Color.WHITE);
                bg.setCornerRadius(dp(c, 8));
                window.setBackgroundDrawable(bg);
            }
        }
        return d;
    }

    private static LinearLayout vertical(Context c, int paddingDp) {
        LinearLayout box = new LinearLayout(c);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(c, paddingDp);
        box.setPadding(pad, pad, pad, pad);
        return box;
    }

    private static TextView text(Context c, String s, int sp, int color) {
        TextView t = new TextView(c);
        t.setText(s);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        t.setTextColor(color);
        t.setGravity(Gravity.CENTER);
        int pad = dp(c, 6);
        t.setPadding(pad, pad, pad, pad);
        return t;
    }

    private static int dp(Context c, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 6 dp at density
        // 2.625 gives 15.75 + 0.5 = 16.25, which becomes 16.
        return (int) (dp * c.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static boolean canShow(Context c) {
        // Contexts that are not an Activity always pass; an Activity passes only while it is not
        // finishing.
        return !(c instanceof Activity) || !((Activity) c).isFinishing();
    }

    private static void dismissQuietly(Dialog d) {
        // The isShowing check turns repeated closes into no-ops, and the caught exception covers a
        // window that has already left its activity.
        if (d.isShowing()) {
            try {
                d.dismiss();
            } catch (IllegalArgumentException e) {
                // The window's activity is already gone.
            }
        }
    }
}
