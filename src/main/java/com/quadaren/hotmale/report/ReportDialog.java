/*
 * Shows a dialog for reporting a chat, message or picture and sends the typed comment to the API.
 * show builds the dialog once per mode, id and content id and reuses it while those stay the same.
 * The positive button's handler is replaced after the dialog is shown, so reportUser runs before
 * the dialog is dismissed. reportUser retries through RxRetryWithDelay and toasts the outcome on
 * the main thread.
 */
package com.quadaren.hotmale.report;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.R;
import com.quadaren.hotmale.model.StatusCode;
import com.quadaren.hotmale.utils.RxRetryWithDelay;
import com.quadaren.hotmale.utils.Utils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

public class ReportDialog {

    private AlertDialog dialog;
    // The mode, id and content id the dialog was built for; another target builds a new one.
    private List<String> target;

    public void show(final Activity context, final String mode, final String id, final String contentId) {
        // Arrays.asList lists compare element by element with equals and accept null elements, so
        // the same three values, nulls included, reopen the same dialog with its inflated view and
        // typed comment.
        if (this.dialog != null && Arrays.asList(mode, id, contentId).equals(target)) {
            this.dialog.show();
        } else {
            target = Arrays.asList(mode, id, contentId);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            final View view = context.getLayoutInflater().inflate(R.layout.view_dialog_report_user, null);

            TextView title = (TextView) view.findViewById(R.id.tv_report_title);

            // "m" picks the chat or message title depending on whether contentId is empty; any
            // other mode keeps the title from the layout.
            switch (mode) {
                case "m":
                    if (Utils.isEmptyValue(contentId)) {
                        title.setText(context.getString(R.string.report_chat));
                    } else {
                        title.setText(context.getString(R.string.report_message));
                    }
                    break;
                case "f":
                    title.setText(context.getString(R.string.report_picture));
                    break;
            }

            // The empty listeners still make the builder create both buttons; the positive one
            // gets its real handler below.
            builder.setView(view).setPositiveButton(R.string.action_report, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            dialog = builder.create();
            dialog.show();

            // getButton returns the button only after show(), and a listener set directly on it
            // replaces the dialog's own handler, which would otherwise dismiss the dialog on every
            // click.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText editText = (EditText) view.findViewById(R.id.dg_report_comment);
                    // If the comment field is missing, the click does nothing and the dialog stays
                    // open.
                    if (editText != null) {
                        String comment = editText.getText().toString();
                        // The comment is sent exactly as typed, empty included.
                        reportUser(context, mode, id, contentId, comment);
                        Utils.dismissDialogSafely(dialog);
                    }
                }
            });
        }
    }

    private void reportUser(final Activity context, String reportType, String reportId, String contentId, String reportComment) {
        MainApplication.getApiClient()
                .reportUser(reportType, reportId, contentId, reportComment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new RxRetryWithDelay(16, 500L))
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Once retries are exhausted, the failure shows a generic error toast.
                        e.printStackTrace();
                        Toast.makeText(context, context.getString(R.string.error_unexpected), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onNext(Object o) {
                        onReportResult((StatusCode) o);
                    }

                    public void onReportResult(StatusCode result) {
                        // Only code "0000" gets the confirmation toast; other codes and null
                        // results show nothing.
                        if (result != null && "0000".equals(result.getCode())) {
                            Log.e("ReportUser", "onNext: user reported");
                            Toast toast = Toast.makeText(context, context.getString(R.string.user_reported), Toast.LENGTH_LONG);
                            // Toast.getView can return null on newer Android versions for text
                            // toasts, and then centering the text is skipped.
                            TextView textView = toast.getView() == null ? null : (TextView) toast.getView().findViewById(android.R.id.message);
                            if (textView != null) {
                                textView.setGravity(Gravity.CENTER);
                            }
                            toast.show();
                        }
                    }
                });
    }
}
