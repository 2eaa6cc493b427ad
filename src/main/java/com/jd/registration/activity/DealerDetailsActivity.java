/*
 * Lets the dealer enter or change the dealership name, dealer name and mobile number, shown
 * pre-filled from the values Utility keeps in the shared preferences. onCreate decides once
 * whether this is the first run, from whether those values are absent, and binds Save to
 * saveBtnClicked. Saving validates all three fields through isValuesValid, stores the trimmed
 * values and finishes. On the first run it starts MainTabActivity before finishing, since no
 * screen is left below.
 */
package com.jd.registration.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.wellatec.jdlinkdealer.R;
import com.jd.registration.utils.Constants;
import com.jd.registration.utils.LogUtil;
import com.jd.registration.utils.Utility;

/**
 * Screen where the dealer enters the dealership name, dealer name and dealer mobile number, kept
 * in the shared preferences through Utility. Opened by LoginActivity while these are absent, and
 * from the drawer of MainTabActivity to change them.
 */
public class DealerDetailsActivity extends AppCompatActivity {
    private static final String TAG = DealerDetailsActivity.class.getSimpleName();
    private Context mContext;
    private EditText mEtDealerShipName, mEtDealerName, mEtDealerMobNo;
    /**
     * LoginActivity starts this screen only while the dealer data is absent, and finishes itself.
     * The drawer is reached only after that data was saved. So absent data at start means there is
     * no screen to go back to, and saving goes on to MainTabActivity.
     */
    private boolean FLAG_STARTED_FROM_LOGIN = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dealer_details_layout);
        mContext = this;
        setTitle(mContext.getString(R.string.dealer_details_title));
        // Decided once here, from the stored values before anything is saved; the screen finishes
        // on every successful save, so the flag never needs updating.
        FLAG_STARTED_FROM_LOGIN = !Utility.isDealerDataPresent(mContext);
        LogUtil.i(TAG, "in onCreate. FLAG_STARTED_FROM_LOGIN: " + FLAG_STARTED_FROM_LOGIN);

        mEtDealerShipName = (EditText) findViewById(R.id.mEtDealerShipName);
        mEtDealerName = (EditText) findViewById(R.id.mEtDealerName);
        mEtDealerMobNo = (EditText) findViewById(R.id.mEtDealerMobNo);
        // The fields open on the currently stored values, so from the drawer the dealer edits what
        // is already saved.
        mEtDealerShipName.setText(Utility.getDealerShipNameInSharedPrefs(mContext));
        mEtDealerName.setText(Utility.getDealerNameInSharedPrefs(mContext));
        mEtDealerMobNo.setText(Utility.getDealerNoInSharedPrefs(mContext));

        Button saveBtn = (Button) findViewById(R.id.mBtnSaveDealerDetails);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBtnClicked();
            }
        });
    }

    private void saveBtnClicked() {
        LogUtil.i(TAG, "in saveBtnClicked");
        // Nothing is stored unless all three fields pass; isValuesValid has already put the error
        // on the failing field.
        if (!isValuesValid()) {
            return;
        }
        // The trimmed text is stored, the same text that isValuesValid checked, so surrounding
        // spaces never reach the preferences.
        Utility.setDealerShipNameInSharedPrefs(mContext, mEtDealerShipName.getText().toString().trim());
        Utility.setDealerNameInSharedPrefs(mContext, mEtDealerName.getText().toString().trim());
        Utility.setDealerNoInSharedPrefs(mContext, mEtDealerMobNo.getText().toString().trim());
        Toast.makeText(mContext, mContext.getString(R.string.changes_saved), Toast.LENGTH_SHORT).show();
        if (FLAG_STARTED_FROM_LOGIN) {
            LogUtil.i(TAG, "in saveBtnClicked. starting MainTabActivity");
            startActivity(new Intent(mContext, MainTabActivity.class));
        }
        // From the drawer this returns to MainTabActivity below.
        finish();
    }

    /**
     * Checks run in the order dealership name, dealer name, mobile. The first failing field gets
     * focus and the error.
     */
    private boolean isValuesValid() {
        String mandatoryFieldString = mContext.getString(R.string.field_cannot_be_empty_label);
        for (EditText editText : new EditText[]{mEtDealerShipName, mEtDealerName, mEtDealerMobNo}) {
            // Trimming first means a field holding only spaces counts as empty.
            if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                editText.requestFocus();
                editText.setError(mandatoryFieldString);
                return false;
            }
        }
        // Only the length is checked here, and only after the empty checks, so this error appears
        // just for a non-blank number with one digit too many or too few.
        if (Constants.MOBILE_NUMBER_LENGTH != mEtDealerMobNo.getText().toString().trim().length()) {
            mEtDealerMobNo.requestFocus();
            mEtDealerMobNo.setError(mContext.getString(R.string.mobile_number_invalid_label));
            return false;
        }
        return true;
    }
}
