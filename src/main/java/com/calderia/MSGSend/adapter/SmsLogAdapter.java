/*
 * Shows stored SmsLogs entries as rows of coloured label and value pairs for name, number,
 * message, time and a delivery report taken from the stored report text. A long press on a row
 * with a non-blank message opens a read-only dialog with the full message. The list passed in is
 * kept rather than copied, and each holder reuses one Date and one date formatter across binds.
 */
package com.calderia.MSGSend.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calderia.MSGSend.R;
import com.calderia.MSGSend.database.SmsLogs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SmsLogAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<SmsLogs> entries;

    public SmsLogAdapter(Context context, List<SmsLogs> entries) {
        this.context = context;
        this.entries = entries;
    }

    /**
     * Builds an HTML string with the label in one colour and the text in another, then parses it
     * with Html.fromHtml; the text is inserted unescaped, so any markup characters in it are read
     * as HTML.
     */
    private Spanned formatLabeledText(String label, String text) {
        return Html.fromHtml("<font color=#A3081E>" + label + "</font>" + " <font color=#1A237E>" + text + "</font>");
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSmsLogHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSmsLogHolder((SmsLogViewHolder) holder, position);
    }

    public void bindSmsLogHolder(SmsLogViewHolder holder, int index) {
        holder.bind(index);
    }

    public SmsLogViewHolder createSmsLogHolder(ViewGroup parent, int viewType) {
        return new SmsLogViewHolder(LayoutInflater.from(context).inflate(R.layout.sms_log_holder, parent, false));
    }

    class SmsLogViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText,
                numberText,
                messageText,
                timeText,
                reportText;
        private LinearLayout layout;

        /**
         * Reused on every bind by resetting its time, instead of creating a new Date for each row.
         */
        private Date date = new Date();
        private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MMM/yy  hh:mm:ss aaa", Locale.getDefault());

        SmsLogViewHolder(View view) {
            super(view);

            layout = view.findViewById(R.id.layout);
            nameText = view.findViewById(R.id.name);
            numberText = view.findViewById(R.id.number);
            messageText = view.findViewById(R.id.message);
            timeText = view.findViewById(R.id.time);
            reportText = view.findViewById(R.id.report);
        }

        /**
         * Shows the entry's full message in a dialog that closes only through its Close button;
         * back presses and outside touches do not cancel it.
         */
        private void showMessageDialog(final int position) {
            AlertDialog editMsgDialog = new AlertDialog.Builder(context)
                    .create();

            String messageRead = entries.get(position).getMessage();

            LayoutInflater infalter = LayoutInflater.from(context);

            View editView = infalter.inflate(R.layout.edit_single_message_from_list, null);

            TextView editText = editView.findViewById(R.id.complete_msg);
            editText.setText(messageRead);

            editMsgDialog.setView(editView);
            editMsgDialog.setCancelable(false);
            editMsgDialog.setCanceledOnTouchOutside(false);
            editMsgDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            editMsgDialog.show();
        }

        /**
         * Sets the long-press listener and all the texts again on every bind, because holders are
         * recycled across positions.
         */
        void bind(final int position) {
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!entries.get(position).getMessage().trim().isEmpty()) {
                        showMessageDialog(position);
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });

            nameText.setText(formatLabeledText("Name : ", entries.get(position).getName()));
            // getNumber returns an object, so toString is needed to get the text for the label.
            numberText.setText(formatLabeledText("Number : ", entries.get(position).getNumber().toString()));
            messageText.setText(formatLabeledText("Message : ", entries.get(position).getMessage()));

            // Date.setTime takes milliseconds, and the value is formatted with the holder's
            // day/month/year and 12-hour clock pattern.
            date.setTime(entries.get(position).getTime());
            timeText.setText(formatLabeledText("Time : ", dateFormat.format(date)));

            // Only the text between the first and second colon is shown, trimmed: "Status:
            // Delivered" shows "Delivered", "a:b:c" shows "b". Without a colon the whole report is
            // shown.
            String[] splitStr = entries.get(position).getReport().split(":");
            // A report with no colon splits into a single element, so reading index 1 throws and
            // the catch below handles that case.
            try {
                if (splitStr[1].trim().equalsIgnoreCase("Sent") || splitStr[1].trim().equalsIgnoreCase("Delivered")) {
                    reportText.setText(formatLabeledText("Report : ", splitStr[1].trim()));
                } else {
                    reportText.setText(formatLabeledText("Report : ", splitStr[1].trim()));
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                reportText.setText(formatLabeledText("Report : ", entries.get(position).getReport().trim()));
            }
            // The divider appears under every row except the last.
            if (position < (getItemCount() - 1)) {
                itemView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            } else {
                itemView.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
            }
        }
    }
}
