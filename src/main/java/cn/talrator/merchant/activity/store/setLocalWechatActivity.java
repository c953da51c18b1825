/*
 * A screen titled for linking a local WeChat account. It only sets its title and closes when the
 * title bar's back control is tapped.
 */
package cn.talrator.merchant.activity.store;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.base.BaseActivity;

public class setLocalWechatActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_local_wechat);
		((TextView) get(R.id.title_name)).setText("本地关联微信");
		get(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
