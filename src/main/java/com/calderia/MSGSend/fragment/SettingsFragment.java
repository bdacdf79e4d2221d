/*
 * Edits the sending settings held by the inherited licenseManager: an SMS delay, a delay time, an
 * enhanced-delivery switch and five head/data message templates. When the view is created, the
 * stored templates are read and split into pairs, and then every field is filled from the stored
 * values. Pressing OK first checks every template row; saveSettings then checks the two delay
 * fields, writes everything back and closes the host activity. Cancel closes the activity without
 * saving. The options menu is emptied, so this screen shows no menu items.
 */
package com.calderia.MSGSend.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calderia.MSGSend.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    private Activity activity;

    //Bind Views
    private View rootView;
    private Button cancelButton, okButton;
    private EditText delayTimeInput, smsDelayInput;
    private CheckBox enhanceCheckBox;
    //Template Edit Text Arrays
    private EditText[] headInputs = new EditText[5];
    private EditText[] dataInputs = new EditText[5];

    /**
     * Parsed templates as [head, data] arrays in slot order, appended by loadTemplates.
     */
    private List<String[]> templates = new ArrayList<>();


    private void bindViews() {

        cancelButton = rootView.findViewById(R.id.btnCancel);
        okButton = rootView.findViewById(R.id.btnOk);
        delayTimeInput = rootView.findViewById(R.id.delayTime);
        smsDelayInput = rootView.findViewById(R.id.delaySMS);
        enhanceCheckBox = rootView.findViewById(R.id.enhanceDelivery);

        headInputs[0] = rootView.findViewById(R.id.temp_head1);
        dataInputs[0] = rootView.findViewById(R.id.temp_data1);
        headInputs[1] = rootView.findViewById(R.id.temp_head2);
        dataInputs[1] = rootView.findViewById(R.id.temp_data2);
        headInputs[2] = rootView.findViewById(R.id.temp_head3);
        dataInputs[2] = rootView.findViewById(R.id.temp_data3);
        headInputs[3] = rootView.findViewById(R.id.temp_head4);
        dataInputs[3] = rootView.findViewById(R.id.temp_data4);
        headInputs[4] = rootView.findViewById(R.id.temp_head5);
        dataInputs[4] = rootView.findViewById(R.id.temp_data5);

    }

    private void bindListeners() {

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

    }

    private void fillFields() {

        smsDelayInput.setText(licenseManager.getDelay().toString());
        delayTimeInput.setText(licenseManager.getDelayTime().toString());

        // The checkbox mirrors the halt value. A value of 3000 leaves it unchecked and any other
        // value checks it; saveSettings writes back 5000 or 3000.
        if (licenseManager.getSmsHalt() == 3000) {
            enhanceCheckBox.setChecked(false);
        } else {
            enhanceCheckBox.setChecked(true);
        }

        // Bounded by templates.size() rather than 5. loadTemplates adds five entries, matching the
        // five input rows.
        for (int i = 0; i < templates.size(); i++) {
            headInputs[i].setText(templates.get(i)[0]);
            dataInputs[i].setText(templates.get(i)[1]);
        }

    }

    /**
     * Each template is stored as one "head,data" string, and splitting on the first comma gives
     * the pair, e.g. "Hi,Body, more" becomes ["Hi", "Body, more"]. The entries are appended in
     * order 1 to 5, so list index i lines up with input row i.
     */
    private void loadTemplates() {
        String[] temp1 = licenseManager.getTemplate1().split(",", 2);
        templates.add(temp1);
        String[] temp2 = licenseManager.getTemplate2().split(",", 2);
        templates.add(temp2);
        String[] temp3 = licenseManager.getTemplate3().split(",", 2);
        templates.add(temp3);
        String[] temp4 = licenseManager.getTemplate4().split(",", 2);
        templates.add(temp4);
        String[] temp5 = licenseManager.getTemplate5().split(",", 2);
        templates.add(temp5);

    }

    private boolean validateInputs() {
        // Checks rows in order, head before data, and stops at the first empty field. That field
        // gets the error and focus. trim() makes a field of only spaces count as empty.
        for (int i = 0; i < 5; i++) {
            if (headInputs[i].getText().toString().trim().isEmpty()) {
                headInputs[i].setError("Empty");
                headInputs[i].requestFocus();
                return false;
            }
            if (dataInputs[i].getText().toString().trim().isEmpty()) {
                dataInputs[i].setError("Empty");
                dataInputs[i].requestFocus();
                return false;
            }
        }
        return true;
    }

    private void saveTemplates() {
        // Rejoins each row as head + "," + data, the form loadTemplates later splits on the first
        // comma. For example, head "Hi" and data "A, B" are stored as "Hi,A, B".
        licenseManager.setTemplate1(headInputs[0].getText().toString() + "," + dataInputs[0].getText().toString());
        licenseManager.setTemplate2(headInputs[1].getText().toString() + "," + dataInputs[1].getText().toString());
        licenseManager.setTemplate3(headInputs[2].getText().toString() + "," + dataInputs[2].getText().toString());
        licenseManager.setTemplate4(headInputs[3].getText().toString() + "," + dataInputs[3].getText().toString());
        licenseManager.setTemplate5(headInputs[4].getText().toString() + "," + dataInputs[4].getText().toString());
    }

    private void saveSettings() {

        // An empty field stops the save and shows an error on that field. Both values then go
        // through Integer.parseInt, so the fields are expected to hold whole numbers.
        if (smsDelayInput.getText().toString().trim().isEmpty()) {
            smsDelayInput.setError("Field Empty");
            return;
        }
        if (delayTimeInput.getText().toString().trim().isEmpty()) {
            delayTimeInput.setError("Field Empty");
            return;
        }

        licenseManager.setDelay(Integer.parseInt(smsDelayInput.getText().toString()));
        licenseManager.setDelayTime(Integer.parseInt(delayTimeInput.getText().toString()));
        if (enhanceCheckBox.isChecked()) {
            licenseManager.setSmsHalt(5000);
        } else {
            licenseManager.setSmsHalt(3000);
        }
        // Templates are written only after both delay fields pass. The activity closes once
        // everything is saved.
        saveTemplates();
        showToast("Setting Saved");
        activity.finish();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
     // Together with setHasOptionsMenu(true) from onCreate, this removes every item before the
     // menu shows.
     menu.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        rootView = view;

        bindViews();
        bindListeners();
        // Templates must load before fillFields, which copies them into the input rows.
        loadTemplates();
        fillFields();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnCancel:
                activity.finish();
                break;
            case R.id.btnOk:
                // Template rows are checked here, and the delay fields are checked inside
                // saveSettings. A failure in either keeps the screen open.
                if (validateInputs()) {
                    saveSettings();
                }

                break;
        }


    }
}
