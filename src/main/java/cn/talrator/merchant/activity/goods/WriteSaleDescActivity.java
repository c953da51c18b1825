/*
 * Collects a short activity description, at most 30 characters, and returns it to the caller. A
 * live counter shows the current length and turns red above 30. The keyboard's done key and the
 * title's finish button both run complete, which validates the trimmed text. On success it closes
 * the keyboard and finishes with result code 1 and the text under the TYPE extra.
 */
package cn.talrator.merchant.activity.goods;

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

/**
 * 写活动描述页
 */
public class WriteSaleDescActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Extra key under which the caller reads the description.
	 */
	public static String TYPE = "type";
	
	private TextView text_space_constraints;
	private EditText text_desc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_sale_desc);
		
		initView();
	}
	
	// 初始化View
	private void initView() {
		get(R.id.title_back).setOnClickListener(this);//返回
		((TextView)get(R.id.title_name)).setText("活动描述");//添加标题
		TextView textOperator = (TextView)get(R.id.title_operator);
		textOperator.setText("完成");
		textOperator.setOnClickListener(this);
		
		text_space_constraints=(TextView)get(R.id.text_space_constraints);
		text_desc=(EditText)get(R.id.text_desc);
		
		// Counter starts at 0 of 30 before any typing.
		text_space_constraints.setText(getResources().getString(
				R.string.SpaceConstraints, 0, 30));
		
		text_desc.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			public void afterTextChanged(Editable s) {
				// Counts the untrimmed text while complete checks the trimmed one, e.g. 28
				// characters plus 3 trailing spaces shows 31 in red yet is accepted.
				int length=s.toString().length();
				text_space_constraints.setText(getResources().getString(
						R.string.SpaceConstraints, length, 30));
				
				if(length>30){
					text_space_constraints.setTextColor(getResources().getColor(R.color.red));
				}else{
					text_space_constraints.setTextColor(getResources().getColor(R.color.black));
					}
			}
		});
		
		text_desc.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns false even after complete, so the editor's default done handling still
				// runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) { 
					complete();
			    }
				return false;
			}
		});
		text_desc.setFocusable(true);
	}

	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.title_back://返回
				finish();
				break;
			case R.id.title_operator:
				complete();
				break;
				
		}
	}
	
	private void complete(){
		String desc=text_desc.getText().toString().trim();
		
		// Emptiness is checked before length, so a blank entry gets the "not filled in" toast.
		if(!StringUtils.isEmpty(desc)){
				if(desc.length()<=30){
					InputMethodUtils.closeKeybord(text_desc, WriteSaleDescActivity.this);
					Intent intent=new Intent();
					intent.putExtra(TYPE, desc);
					// Result code is 1, not RESULT_OK, so the caller must compare against 1.
					setResult(1,intent);
					finish();
				}else{
					ToastUtils.makeTextShort("写太多啦，精简一下吧~");
				}
		}else{
			ToastUtils.makeTextShort("还没填写哦~");
		}
	}
}
