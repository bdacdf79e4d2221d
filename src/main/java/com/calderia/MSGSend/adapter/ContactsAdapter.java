/*
 * Shows a list of ContactItem rows in a RecyclerView, each with a zero-padded row number, an
 * optional name, the number, the message, the delivery report and a checkbox. The adapter works
 * directly on the list passed to its constructor, so the remove and select methods change the
 * caller's list in place and never notify the RecyclerView themselves. Row clicks and checkbox
 * presses are not applied here; they are forwarded by position to an OnContactCheckListener, which
 * decides whether the checked state changes. A long press on a row with a non-blank message opens
 * a read-only dialog showing the full text.
 */
package com.calderia.MSGSend.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calderia.MSGSend.R;
import com.calderia.MSGSend.model.ContactItem;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter {

    /**
     * Used to inflate the row layouts and to build the message dialog, so it has to be a context
     * that can show an AlertDialog.
     */
    private Context context;
    private OnContactCheckListener listener;

    /**
     * The constructor overwrites this with the caller's list, so the adapter shares that list
     * rather than copying it.
     */
    private List<ContactItem> contacts = new ArrayList<>();

    public ContactsAdapter(Context context, OnContactCheckListener listener, List<ContactItem> contactItemList) {
        this.context = context;
        this.listener = listener;
        this.contacts = contactItemList;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createContactHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindContactHolder((ContactViewHolder) holder, position);
    }

    public void bindContactHolder(ContactViewHolder holder, int index) {
        holder.bind(index);
    }

    public void clear() {
        contacts.clear();
    }

    /**
     * Sets every item's checked flag to the same value; the rows only show the new value after the
     * next rebind.
     */
    public void setAllSelected(Boolean isSelected) {
        for (int i = 0; i < contacts.size(); i++) {
            contacts.get(i).setChecked(isSelected);
        }
    }

    public ContactViewHolder createContactHolder(ViewGroup parent, int viewType) {
        return new ContactViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.contacts_list_holder, parent, false));
    }

    /**
     * Receives row events by adapter position: onItemChecked for a click anywhere on the row, and
     * onItemUnchecked for a direct press on the checkbox, each with the relevant checked state.
     */
    public interface OnContactCheckListener {
        void onItemChecked(Integer position, Boolean isChecked);

        void onItemUnchecked(Integer position, Boolean isChecked);
    }

    /**
     * Walks from the end so that removing an item does not shift the indexes still to be visited;
     * each removal is by object rather than by index.
     */
    public void removeSelected() {
        for (int i = (contacts.size() - 1); i >= 0; i--) {
            if (contacts.get(i).getChecked()) {
                contacts.remove(contacts.get(i));
            }
        }
    }

    public void removeUnselected() {
        for (int i = contacts.size() - 1; i >= 0; i--) {
            if (!contacts.get(i).getChecked()) {
                contacts.remove(contacts.get(i));
            }
        }
    }

    /**
     * Drops items whose delivery report equals Sent, Delivered or Sent.., ignoring case; every
     * other report, including an empty one, stays.
     */
    public void removeSent() {
        for (int i = (contacts.size() - 1); i >= 0; i--) {
            if (contacts.get(i).getDeliveryReport().equalsIgnoreCase("Sent")
                        || contacts.get(i).getDeliveryReport().equalsIgnoreCase("Delivered")
                        || contacts.get(i).getDeliveryReport().equalsIgnoreCase("Sent..")) {
                    contacts.remove(contacts.get(i));
            }
        }
    }

    /**
     * Drops items whose delivery report contains Failed, matched case-sensitively anywhere in the
     * text; items with an empty report stay.
     */
    public void removeFailed() {
        for (int i = (contacts.size() - 1); i >= 0; i--) {
            if (!contacts.get(i).getDeliveryReport().isEmpty() && !contacts.get(i).getDeliveryReport().equals("") && contacts.get(i).getDeliveryReport().contains("Failed")) {
                contacts.remove(contacts.get(i));
            }
        }
    }

    /**
     * Holds the views of one row, and the holder itself serves as the row's click listener.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CheckBox selectedBox;
        private TextView indexText,
                nameText,
                deliveryText,
                numberText,
                messageText;
        private View bottomLine;
        private LinearLayout layout;

        ContactViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            indexText = itemView.findViewById(R.id.index);
            selectedBox = itemView.findViewById(R.id.contact_is_selected);
            nameText = itemView.findViewById(R.id.contact_name);
            deliveryText = itemView.findViewById(R.id.delivery_report);
            numberText = itemView.findViewById(R.id.contact_no);
            messageText = itemView.findViewById(R.id.message_to_sent);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            layout = itemView.findViewById(R.id.layout);
        }

        /**
         * Listeners are set again on every bind so that they capture the current index, which is
         * the position handed over by onBindViewHolder.
         */
        void bind(Integer index) {
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!contacts.get(index).getMessage().trim().isEmpty()) {
                        showMessageDialog(index);
                    }
                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });

            Log.e("contactsListStr", contacts.get(index).toString());

            // Pads single-digit row numbers: index 0 shows 01., index 8 shows 09. and index 9
            // shows 10.
            if (index >= 0 && index < 9) {
                indexText.setText("0" + (index + 1) + ".");
            } else {
                indexText.setText((index + 1) + ".");
            }

            // The message check further down sets the name view's visibility again, so that later
            // check decides what the row shows.
            if (contacts.get(index).getContactName().isEmpty()) {
                nameText.setVisibility(View.GONE);
            } else {
                nameText.setVisibility(View.VISIBLE);
            }

            if (contacts.get(index).getDeliveryReport().isEmpty()) {
                deliveryText.setVisibility(View.GONE);
            } else {
                deliveryText.setVisibility(View.VISIBLE);
            }

            deliveryText.setText(contacts.get(index).getDeliveryReport());
            nameText.setText(contacts.get(index).getContactName());
            numberText.setText(contacts.get(index).getContactNo());
            messageText.setText(contacts.get(index).getMessage());
            selectedBox.setChecked(contacts.get(index).getChecked());

            // A non-empty message hides the name and an empty one shows it, whatever the name
            // contains.
            if (!contacts.get(index).getMessage().isEmpty()) {
                nameText.setVisibility(View.GONE);
            } else {
                nameText.setVisibility(View.VISIBLE);
            }

            // The separator line shows under every row except the last; in a list of 3, rows 0 and
            // 1 show it, and row 2 hides it but keeps its space.
            if (index < getItemCount() - 1) {
                bottomLine.setVisibility(View.VISIBLE);
            } else {
                bottomLine.setVisibility(View.INVISIBLE);
            }

            // Only presses by the user are handled, not setChecked calls made while binding. The
            // box is flipped back to its bound state, and the requested value goes to
            // onItemUnchecked, so the listener decides the real change.
            selectedBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (selectedBox.isPressed()) {
                        selectedBox.setChecked(!isChecked);
                        listener.onItemUnchecked(index, isChecked);
                    }
                }
            });
        }

        /**
         * Shows the item's full message in a dialog that closes only through its Close button,
         * because back presses and outside touches are disabled.
         */
        private void showMessageDialog(final int position) {
            AlertDialog editMsgDialog = new AlertDialog.Builder(context)
                    .create();

            String messageRead = contacts.get(position).getMessage();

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
         * Reports the clicked row's adapter position together with the checkbox's current state;
         * getAdapterPosition can return NO_POSITION while the adapter is updating.
         */
        @Override
        public void onClick(View v) {
            CheckBox box = v.findViewById(R.id.contact_is_selected);
            listener.onItemChecked(getAdapterPosition(), box.isChecked());
        }
    }
}
