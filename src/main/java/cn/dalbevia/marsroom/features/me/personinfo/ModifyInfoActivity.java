/*
 * Edits one profile field (nickname, gender or introduction), picked by the ModifyType in the
 * "modify_type" extra, with its current value in the "modify_data" bundle extra. initData sets up
 * the single EditText for that field. For gender, the field becomes a read-only tap target that
 * opens a male/female bottom sheet. Saving returns RESULT_OK with the same two keys, so the caller
 * reads the result back the way it sent it.
 */
package cn.dalbevia.marsroom.features.me.personinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.tools.iossheet.BottomMenuFragment;
import cn.dalbevia.marsroom.tools.iossheet.SheetItem;

/**
 * modify userInfo.
 */
public class ModifyInfoActivity extends BaseActivity implements View.OnClickListener {
    private EditText editText;
    /**
     * Set once in initData and sent back unchanged in submit, so the caller can tell which field
     * the result belongs to.
     */
    private ModifyType modifyType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_info);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        editText = (EditText) findViewById(R.id.modify_info_edit);

        findViewById(R.id.modify_info_back).setOnClickListener(this);
        findViewById(R.id.modify_info_save).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        modifyType = (ModifyType) getIntent().getSerializableExtra("modify_type");
        Bundle bundle = getIntent().getBundleExtra("modify_data");
        // Each branch expects the "modify_data" bundle to hold a value of the matching kind: a
        // String for the text fields, an int for gender.
        if (modifyType == ModifyType.NICK_NAME) {
            String name = bundle.getString("modify_data");
            editText.setText(name);
            // Puts the cursor after the prefilled text; a missing value leaves it at position 0.
            editText.setSelection(name == null ? 0 : name.length());
            editText.setHint(R.string.me_modify_info_name_hint);
            InputFilter[] filters = {new InputFilter.LengthFilter(10)};
            editText.setFilters(filters);
        } else if (modifyType == ModifyType.GENDER) {
            int gender = bundle.getInt("modify_data");
            editText.setText(getGenderText(gender));
            // With both focus modes off the keyboard does not open, so a tap reaches onClick and
            // shows the gender sheet.
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.setOnClickListener(this);
        } else if (modifyType == ModifyType.INTRODUCTION) {
            String introduction = bundle.getString("modify_data");
            editText.setText(introduction);
            editText.setSelection(introduction == null ? 0 : introduction.length());
            editText.setHint(R.string.me_modify_info_introduction_hint);
            InputFilter[] filters = {new InputFilter.LengthFilter(50)};
            editText.setFilters(filters);
        }
    }

    /**
     * Maps a stored code to its label: 0 is secret, 1 male, and any other value female, so 5 also
     * reads as female.
     */
    private String getGenderText(int gender) {
        return gender == 0 ? getString(R.string.secret) : gender == 1 ? getString(R.string.male) : getString(R.string.female);
    }

    private void submit() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        String content = editText.getText().toString();
        // Gender goes back as a code by matching the field's label against the male and female
        // strings, ignoring case; any other text, such as the secret label, becomes 0.
        if (modifyType == ModifyType.GENDER) {
            int gender = 0;
            if (getString(R.string.male).equalsIgnoreCase(content)) {
                gender = 1;
            } else if (getString(R.string.female).equalsIgnoreCase(content)) {
                gender = 2;
            }
            bundle.putInt("modify_data", gender);
        } else {
            bundle.putString("modify_data", content);
        }

        intent.putExtra("modify_type", modifyType);
        intent.putExtra("modify_data", bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showGenderSheet() {
        BottomMenuFragment.create(this)
                .addItem(new SheetItem(getString(R.string.male)))
                .addItem(new SheetItem(getString(R.string.female)))
                .setOnMenuItemClickListener(new BottomMenuFragment.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(TextView view, int index) {
                        // Only the label is copied into the field; submit turns it back into a
                        // code, so the index is not used.
                        editText.setText(view.getText());
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify_info_back:
                finish();
                break;
            // Reached only in gender mode, the one mode that registers the edit text as a click
            // target.
            case R.id.modify_info_edit:
                showGenderSheet();
                break;
            case R.id.modify_info_save:
                submit();
                break;
        }
    }
}
