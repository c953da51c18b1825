/*
 * Edits one store setting, chosen by the int extra TYPE: 0 is the minimum order price, 1 the
 * delivery fee, 2 the contact phone. The editor is prefilled from the "data" extra. Either the
 * title's 完成 button or the keyboard's Done action calls complete(). complete() sends the trimmed,
 * non-empty text back under the TYPE key with result code 1 and then closes.
 */
package cn.talrator.merchant.activity.store.data;

import android.content.Intent;
import android.os.Bundle;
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

public class SetPriceActivity extends BaseActivity implements View.OnClickListener {
	private TextView text_set_hint;
	private EditText text_set_context;
	/**
	 * The same key reads the incoming int type and carries the outgoing String result.
	 */
	public final static String TYPE = "type";
	// 0代表修改起送价格、1代表修改配送费用、2代表联系电话
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_price);
		// Defaults to 0, so a caller that omits the extra gets the minimum price editor.
		type = getIntent().getIntExtra(TYPE, 0);
		String data = getIntent().getStringExtra("data");
		// type must be read before initView, which picks the labels from it. initView must run
		// before the prefill, because it assigns text_set_context.
		initView();
		if (!StringUtils.isEmpty(data)) {
			text_set_context.setText(data);
			// Puts the cursor after the prefilled text, e.g. after "35" it sits at position 2.
			text_set_context.setSelection(data.length());
		}
	}

	private void initView() {
		get(R.id.title_back).setOnClickListener(this);
		text_set_hint = (TextView) get(R.id.text_set_hint);
		text_set_context = (EditText) get(R.id.text_set_context);
		// Any type other than 0 to 2 leaves the title, label and hint as the layout defines them.
		if (type == 0) {
			((TextView) get(R.id.title_name)).setText("起送价格");
			text_set_hint.setText("起送价格");
			text_set_context.setHint("请填写起送价格，例如：35");
		} else if (type == 1) {
			((TextView) get(R.id.title_name)).setText("配送费用");
			text_set_hint.setText("配送费用");
			text_set_context.setHint("请填写配送费用，例如：5");
		} else if (type == 2) {
			((TextView) get(R.id.title_name)).setText("联系电话");
			text_set_hint.setText("联系电话");
			text_set_context.setHint("请填写店铺联系电话");
		}
		TextView textOperator = (TextView) get(R.id.title_operator);
		textOperator.setText("完成");
		textOperator.setOnClickListener(this);

		text_set_context.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					complete();
				}
				// Returning false lets the default handling of the Done action still run after
				// complete().
				return false;
			}
		});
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
		}
	}

	private void complete() {
		if (!StringUtils.isEmpty(text_set_context.getText().toString().trim())) {
			InputMethodUtils.closeKeybord(text_set_context, this);
			Intent intent = new Intent();
			intent.putExtra(TYPE, text_set_context.getText().toString()
					.trim());
			// Result code 1, not RESULT_OK (-1), so the caller has to compare against 1.
			setResult(1, intent);
			finish();
		} else {
			ToastUtils.makeTextShort("还未填写");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard whenever the screen loses focus, including after finish().
		InputMethodUtils.closeKeybord(text_set_context, this);
	}

}
