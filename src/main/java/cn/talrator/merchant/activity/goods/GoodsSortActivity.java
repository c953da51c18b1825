/*
 * Lists goods categories, starting from the shared MyApp.sortList without a request. Delete
 * buttons call the server through GoodsSortManager. Adding or editing happens in
 * AddOrEditGoodsSortActivity, opened for a result. After a successful delete, or an OK result from
 * add or edit, every category is fetched again through GoodHomeManager. sortHandler then stores
 * the fetched list in MyApp.sortList, updates HomeActivity.isHasSort and refreshes the adapter.
 */
package cn.talrator.merchant.activity.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.talrator.merchant.MyApp;
import cn.talrator.merchant.R;
import cn.talrator.merchant.activity.HomeActivity;
import cn.talrator.merchant.adapter.GoodsSortAdapter;
import cn.talrator.merchant.base.BaseActivity;
import cn.talrator.merchant.http.QrCode;
import cn.talrator.merchant.manager.JsonManager;
import cn.talrator.merchant.manager.goods.GoodHomeManager;
import cn.talrator.merchant.manager.goods.GoodsSortManager;
import cn.talrator.merchant.model.GoodsSort;
import cn.talrator.merchant.model.HttpDataModle;
import cn.talrator.merchant.utils.GsonUtil;
import cn.talrator.merchant.utils.ToastUtils;
import cn.talrator.merchant.view.WaitingDialog;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 商品分类页
 */
public class GoodsSortActivity extends BaseActivity implements View.OnClickListener {
	
	
	private GoodsSortManager manager;
	
	private WaitingDialog waitingDialog;
	
	private ListView listview_sort;
	
	private GoodsSortAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_sort);
		
		initView();
		
		setListener();

		// Created after initView installed the item listeners; that works because the listeners
		// touch it only when tapped.
		manager = new GoodsSortManager(this);
		
		waitingDialog=new WaitingDialog(this);
	}

	// 初始化View
	private void initView() {
		listview_sort=(ListView)get(R.id.listview_sort);
		
		((TextView)get(R.id.title_name)).setText("商品分类");//添加标题
		
		adapter =new GoodsSortAdapter(this);
		listview_sort.setAdapter(adapter);
		// Shows the app-wide cached list immediately; fresh data is fetched only after a change.
		adapter.setNewData(MyApp.sortList);
		adapter.setOnClickDeleteLisener(new GoodsSortAdapter.OnClickDeleteLisener() {
			
			@Override
			public void onClickDelete(int position) {
				currentPosition=position;
				// Deletes by the row's category id; the dialog stays until deleteHandler dismisses
				// it.
				manager.deleteSort(((GoodsSort) adapter.getItem(position)).id, deleteHandler);
				waitingDialog.showNow();
			}
		});
		adapter.setOnClickEditLisener(new GoodsSortAdapter.OnClickEditLisener() {
			
			@Override
			public void onClickEdit(int position) {
				Intent intent=new Intent(GoodsSortActivity.this,AddOrEditGoodsSortActivity.class);
				intent.putExtra("isAdd", false);
				// Edit passes isAdd false plus the category as JSON under "sort"; add passes only
				// isAdd true.
				intent.putExtra("sort", GsonUtil.toJson(adapter.getItem(position)));
				startActivityForResult(intent, REQUEST_CODE_ADD);
			}
		});
	}
	
	/**
	 * 设置监听
	 */
	private void setListener(){
		get(R.id.title_back).setOnClickListener(this);
		get(R.id.layout_sort_below).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			//返回
			finish();
			break;
		case R.id.layout_sort_below:
			//添加分类
			Intent intent=new Intent(GoodsSortActivity.this,AddOrEditGoodsSortActivity.class);
			intent.putExtra("isAdd", true);
			startActivityForResult(intent, REQUEST_CODE_ADD);
			break;
		default:
			break;
		}
	}
	

	int currentPosition=0;
	
	/**
	 * Add and edit share this code, so one check in onActivityResult covers both.
	 */
	private final  int REQUEST_CODE_ADD=10384;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//添加或编辑分类成功后重新获取分类
		if(requestCode==REQUEST_CODE_ADD && resultCode==RESULT_OK) {
			GoodHomeManager.getAllSortGoodsForNet(sortHandler);
		}
	}
	
	private TextHttpResponseHandler deleteHandler=new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString,
				Throwable throwable) {
			ToastUtils.makeTextShort("删除不成功");
			waitingDialog.dismiss();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			HttpDataModle modle = JsonManager.getHttpModle(GoodsSortActivity.this, responseString);
			if(modle.getCode()==QrCode.SUCCEED){
				// The list is rebuilt from a full refetch rather than by removing the row locally.
				// The dialog is dismissed below while that refetch is still running.
				GoodHomeManager.getAllSortGoodsForNet(sortHandler);
			}else{
				ToastUtils.makeTextShort(modle.getMessage());
			}
			waitingDialog.dismiss();
		}
	};
	private TextHttpResponseHandler sortHandler=new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString,
				Throwable throwable) {
			ToastUtils.makeTextShort("获取分类失败");
			waitingDialog.dismiss();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			 HttpDataModle modle = JsonManager.getHttpModle(GoodsSortActivity.this, responseString);
	            if(modle.getCode() == QrCode.SUCCEED){
	            	// Replaces the shared list so other screens read the new categories. isHasSort
	            	// is true only when the result is non-null with at least one entry.
	            	MyApp.sortList= GoodsSortManager.getGoodsSortByJson(modle.getBody());
	            	HomeActivity.isHasSort = MyApp.sortList != null && MyApp.sortList.size() > 0;
	            	adapter.setNewData(MyApp.sortList);
	            }else{
	            	ToastUtils.makeTextShort(modle.getMessage());
	            }
	            waitingDialog.dismiss();
		}

	};
}
