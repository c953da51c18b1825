/*
 * Edits the store welcome text, prefilled from the data extra. A text watcher keeps a counter of
 * the current length out of 30 and turns it red above 30. complete, reached from the title button
 * or the keyboard's done action, trims the text and rejects empty or over-30 input with a toast.
 * Otherwise it returns the text under TYPE with result code 1.
 */
package cn.talrator.merchant.activity.store.data;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.base.BaseActivity;
import cn.talrator.merchant.utils.InputMethodUtils;
import cn.talrator.merchant.utils.StringUtils;
import cn.talrator.merchant.utils.ToastUtils;

public class SetWelcomesActivity extends BaseActivity implements View.OnClickListener {


    private TextView text_space_constraints;
    private EditText text_welcomes;
    /**
     * Extra key for the returned text. SetStoreDataActivity reads the result with it.
     */
    public static String TYPE = "type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_welcomes);
        String s = getIntent().getStringExtra("data");
        initView();
        // initView runs first so the watcher is already attached and the counter shows the
        // prefilled length. The cursor is then placed at the end.
        if (!StringUtils.isEmpty(s)) {
            text_welcomes.setText(s);
            text_welcomes.setSelection(s.length());
        }

    }

    private void initView() {
        get(R.id.title_back).setOnClickListener(this);
        ((TextView) get(R.id.title_name)).setText("店铺欢迎语");
        TextView textOperator = (TextView) get(R.id.title_operator);
        textOperator.setText("完成");
        textOperator.setOnClickListener(this);

        text_space_constraints = (TextView) get(R.id.text_space_constraints);
        text_welcomes = (EditText) get(R.id.text_welcomes);
        // Starting counter of 0 out of 30, shown until the first text change.
        text_space_constraints.setText(getResources().getString(R.string.SpaceConstraints, 0, 30));

        text_welcomes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the untrimmed text, while complete checks the trimmed text: " hi " shows
                // 4 here but returns hi.
                int length = s.toString().length();
                text_space_constraints.setText(getResources().getString(R.string.SpaceConstraints, length, 30));
                if (length > 30) {
                    text_space_constraints.setTextColor(getResources().getColor(R.color.red));
                } else {
                    text_space_constraints.setTextColor(getResources().getColor(R.color.black));
                }

            }
        });

        text_welcomes.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    complete();
                }
                // Returning false keeps the default editor-action handling.
                return false;
            }
        });

        text_welcomes.findFocus();
        text_welcomes.requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_operator:
                complete();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground, including after back.
        InputMethodUtils.closeKeybord(text_welcomes, this);
    }

    private void complete() {
        // Trimmed first, so input of only spaces counts as empty.
        String welcome = text_welcomes.getText().toString().trim();
        if (StringUtils.isEmpty(welcome)) {
            ToastUtils.makeTextShort("还没填写哦~");
            return;
        }
        if (welcome.length() > 30) {
            ToastUtils.makeTextShort("写太多啦，精简一下吧~");
            return;
        }
        InputMethodUtils.closeKeybord(text_welcomes, this);
        Intent intent = new Intent();
        intent.putExtra(TYPE, welcome);
        setResult(1, intent);
        finish();
    }
}
