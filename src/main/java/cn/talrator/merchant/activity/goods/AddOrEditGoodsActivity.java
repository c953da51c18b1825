/*
 * Drives a form that either creates a new goods item or edits an existing one, chosen by the
 * "TYPE" intent extra. onCreate binds the views, attaches the listeners and then reads the intent,
 * which may start the barcode scanner or request the goods details by id; the network handlers
 * fill the form through setDaTaToView. A picked picture is uploaded at once, and the server path
 * is kept in imagePath, which submit sends along with the form fields. Categories are shared
 * through MyApp.sortList: the picker shows their names, and at submit the chosen name is mapped
 * back to an id. The scan lookup, the edit detail request and the submit show the waiting dialog,
 * and their handlers dismiss it.
 */
package cn.talrator.merchant.activity.goods;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talrator.merchant.MyApp;
import cn.talrator.merchant.R;
import cn.talrator.merchant.base.BaseActivity;
import cn.talrator.merchant.http.QrCode;
import cn.talrator.merchant.manager.JsonManager;
import cn.talrator.merchant.manager.PhotoManager;
import cn.talrator.merchant.manager.UpdataImageManager;
import cn.talrator.merchant.manager.goods.AddGoodsManager;
import cn.talrator.merchant.manager.goods.GoodHomeManager;
import cn.talrator.merchant.manager.goods.GoodsSortManager;
import cn.talrator.merchant.model.GoodsInfo;
import cn.talrator.merchant.model.HttpDataModle;
import cn.talrator.merchant.utils.InputMethodUtils;
import cn.talrator.merchant.utils.StringUtils;
import cn.talrator.merchant.utils.TimeUtil;
import cn.talrator.merchant.utils.ToastUtils;
import cn.talrator.merchant.view.DialogStringChoose;
import cn.talrator.merchant.view.SwitchView;
import cn.talrator.merchant.view.WaitingDialog;

import com.dtr.zxing.activity.CaptureActivity;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class AddOrEditGoodsActivity extends BaseActivity implements View.OnClickListener{

	// 扫一扫和促销描述的requestCode
	public static final int requestCode_capture = 0;
	/**
	 * This value is also compared against the result code, so the sale description screen must
	 * return 1, not RESULT_OK, for its text to be taken.
	 */
	public static final int requestCode_saledesc =1;

	public static final int TYPE_FROM_ADD = 0; // 来自添加
	public static final int TYPE_FROM_EDIT = 1; // 来自编辑

	/**
	 * Read once in getIntentData; it decides the title texts, whether the scan action responds,
	 * whether submit adds or edits, and what happens after a successful submit.
	 */
	private int typeFrom = TYPE_FROM_ADD; // 默认来自添加

	private AddGoodsManager manager;
	private WaitingDialog dialog;

	private ImageView image_goods_icon;
	private EditText edit_goods_name;// 商品名字
	private EditText edit_goods_price;// 商品价格
	private EditText edit_goods_barcode;// 商品条形码
	private EditText edit_goods_number;// 库存量
	private EditText edit_sale_price;// 优惠价格
	private EditText edit_buy_number;// 可购买次数
	private TextView im_goods_units;// 商品单位

	private TextView im_sale_desc;// 优惠描述
	private TextView im_goods_classify;// 商品分类
	private TextView im_start_time;// 开始时间
	private TextView im_end_time;// 结束时间

	private SwitchView button_is_open;// 是否在售
	private SwitchView button_is_sale;// 是否活动
	private SwitchView button_sale_state;// 活动状态
	private ImageView button_get_code;// 获取条形码
	/**
	 * Set only in edit mode from the "id" extra (0 if the extra is absent) and sent with the edit
	 * request.
	 */
	private int goodsId;
	/**
	 * Read when a scan result arrives. The scanner started by the "isScan" flag relies on the
	 * default false, so that scan loads the goods found for the code.
	 */
	public boolean isOnlyGetCode;// 判断是添加商品还是获取条形码，为true时是获取条形码，

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: getIntentData uses the manager, the dialog and the views created in
		// inintView, and it may start the scanner, so the views and listeners must exist first.
		// The category list is fetched only when the shared list is empty; otherwise an earlier
		// download is reused.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_or_edit_goods);
		inintView();
		setListener();
		getIntentData();
		if (MyApp.sortList.size()==0) {
			GoodHomeManager.getAllSortGoodsForNet(sortHandler);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		InputMethodUtils.closeKeybord(edit_goods_name, AddOrEditGoodsActivity.this);
	}

	private void getIntentData() {
		// Both switches start on for a new goods item; in edit mode setDaTaToView later sets them
		// from the loaded data.
		button_is_open.setState(true);
		button_sale_state.setState(true);
		Intent intent = getIntent();
		typeFrom = intent.getIntExtra("TYPE", TYPE_FROM_ADD);
		String sortname = intent.getStringExtra("Sort");
		// A category name passed in preselects the category. It must match a name in the shared
		// list to resolve to an id at submit.
		if (!StringUtils.isEmpty(sortname)) {
			im_goods_classify.setText(sortname);
		}
		boolean isScan = intent.getBooleanExtra("isScan", false);
		if (isScan) {
			startScanActivity();
		}
		// The waiting dialog stays up until goodsInfoHandler answers, on success or failure.
		if (typeFrom == TYPE_FROM_EDIT) {
			goodsId = intent.getIntExtra("id", 0);
			manager.getGoodsInfo(goodsId, goodsInfoHandler);
			dialog.show();
		}
		// In edit mode the operator text is blank, and onClick also ignores taps on it, so
		// scan-to-add is not available there.
		if (typeFrom == TYPE_FROM_ADD) {
			((TextView)get(R.id.title_operator)).setText("扫码添加");
		}else{
			((TextView)get(R.id.title_operator)).setText("");
		}
		if (typeFrom == TYPE_FROM_ADD) {
			((TextView)get(R.id.title_name)).setText("添加商品");
		}else if(typeFrom == TYPE_FROM_EDIT){
			((TextView)get(R.id.title_name)).setText("编辑商品");
		}
	}

	private void inintView() {
		manager = new AddGoodsManager(AddOrEditGoodsActivity.this);
		dialog=new WaitingDialog(AddOrEditGoodsActivity.this);

		image_goods_icon = (ImageView) get(R.id.image_goods_icon);
		edit_goods_name = (EditText) get(R.id.edit_goods_name);
		edit_goods_price = (EditText) get(R.id.edit_goods_price);
		edit_goods_barcode = (EditText) get(R.id.edit_goods_barcode);
		edit_goods_number = (EditText) get(R.id.edit_goods_number);
		edit_sale_price = (EditText) get(R.id.edit_sale_price);
		edit_buy_number = (EditText) get(R.id.edit_buy_number);
		im_goods_units = (TextView) get(R.id.im_goods_units);
		im_sale_desc = (TextView) get(R.id.im_sale_desc);
		im_goods_classify = (TextView) get(R.id.im_goods_classify);
		im_start_time = (TextView) get(R.id.im_start_time);
		im_end_time = (TextView) get(R.id.im_end_time);
		button_is_open = (SwitchView) get(R.id.button_is_open);
		button_is_sale = (SwitchView) get(R.id.button_is_sale);
		button_sale_state = (SwitchView) get(R.id.button_sale_state);
		button_get_code = (ImageView) get(R.id.button_get_code);
	}

	private void setListener() {
		get(R.id.title_back).setOnClickListener(this);
		get(R.id.title_operator).setOnClickListener(this);
		get(R.id.im_submit_data).setOnClickListener(this);

		image_goods_icon.setOnClickListener(this);
		im_goods_units.setOnClickListener(this);
		im_sale_desc.setOnClickListener(this);
		im_goods_classify.setOnClickListener(this);
		im_start_time.setOnClickListener(this);
		im_end_time.setOnClickListener(this);
		button_get_code.setOnClickListener(this);

		// Tapping the switch does not change its state by itself; the listener must call
		// toggleSwitch to commit the new state, then shows or hides the sale fields to match.
		button_is_sale.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

			@Override
			public void toggleToOn() {
				button_is_sale.toggleSwitch(true); // 更新状态
				visibilitySaleLayout(true);
			}

			@Override
			public void toggleToOff() {
				button_is_sale.toggleSwitch(false); // 更新状态
				visibilitySaleLayout(false);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When isOnlyGetCode is true, the scan only fills the barcode
		// field. Otherwise the goods found for that code overwrite the whole form.
		if (requestCode == requestCode_capture && resultCode == RESULT_OK) {
			// An empty scan result leaves the barcode field unchanged and only shows a toast.
			String resultCode_str = data.getStringExtra(CaptureActivity.TAG);
			if (!StringUtils.isEmpty(resultCode_str)) {
				edit_goods_barcode.setText(resultCode_str);
				// The barcode is written first in both cases, so it stays even when the lookup
				// finds nothing.
				if (!isOnlyGetCode) {
					manager.getGoodsInfoBycode(resultCode_str,codeHandler);
					dialog.show();
				}
			}else{
				ToastUtils.makeTextShort("条形码为空");
			}
		} else if (requestCode == PhotoManager.REQUEST_IMAGE && resultCode == RESULT_OK) {
			// 选择单张图片的返回结果
			List<String> list = data.getStringArrayListExtra("select_result");
			// The local file is shown right away, but imagePath changes only when imageHandler
			// receives a successful upload reply; until then it keeps its earlier value.
			PhotoManager.displayImage(list.get(0), image_goods_icon);
			PhotoManager.updataImage(list.get(0),UpdataImageManager.UPDATA_TYPE_GOODS, imageHandler,dialog);
		} else if (requestCode == requestCode_saledesc && resultCode == requestCode_saledesc) {
			String resultCode_str = data.getStringExtra(WriteSaleDescActivity.TYPE);
			if (!StringUtils.isEmpty(resultCode_str)) {
				im_sale_desc.setText(resultCode_str);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				finish();
				break;
			case R.id.title_operator:
				// In edit mode a tap here does nothing.
				if (typeFrom == TYPE_FROM_ADD) {
					isOnlyGetCode = false;
					startActivityForResult(new Intent(AddOrEditGoodsActivity.this, CaptureActivity.class), requestCode_capture);
				}
				break;
			case R.id.image_goods_icon:
				PhotoManager.getSinglePhoto(this);
				break;
			case R.id.im_goods_units:
				showUnitsDialog(im_goods_units.getText().toString().trim());
				break;
			case R.id.button_get_code:
				// Unlike the operator scan, this scan only fills the barcode field and loads
				// nothing.
				isOnlyGetCode = true;
				startActivityForResult(new Intent(AddOrEditGoodsActivity.this, CaptureActivity.class), requestCode_capture);
				break;
			case R.id.im_goods_classify:
				showSortDialog(im_goods_classify.getText().toString().trim());
				break;
			case R.id.im_sale_desc:
				startActivityForResult(new Intent(AddOrEditGoodsActivity.this, WriteSaleDescActivity.class), requestCode_saledesc);
				break;
			case R.id.im_start_time:
				// Both date fields share one getDate, so this flag tells the date listener which
				// field to write.
				isStartTime=true;
				getDate(im_start_time.getText().toString().trim());
				break;
			case R.id.im_end_time:
				isStartTime=false;
				getDate(im_end_time.getText().toString().trim());
				break;
			case R.id.im_submit_data:
					// Each switch becomes "0" when off and "1" in any other state. The category
					// text is mapped back to an id through the shared list, so a name missing from
					// that list cannot resolve.
					String name = edit_goods_name.getText().toString().trim();
					String price = edit_goods_price.getText().toString().trim();
					String unit = im_goods_units.getText().toString().trim();
					String barcode = edit_goods_barcode.getText().toString().trim();
					String number = edit_goods_number.getText().toString().trim();
					String sort = GoodsSortManager.getSortIdByName(im_goods_classify.getText().toString().trim(), MyApp.sortList);
					String isOpen;
					if (button_is_open.getState()==SwitchView.STATE_SWITCH_OFF) {
						isOpen = "0";
					}else{
						isOpen = "1";
					}
					String isSale;
					if (button_is_sale.getState()==SwitchView.STATE_SWITCH_OFF) {
						isSale = "0";
					}else{
						isSale = "1";
					}
					String saleState;
					if (button_sale_state.getState()==SwitchView.STATE_SWITCH_OFF) {
						saleState = "0";
					}else{
						saleState = "1";
					}
					String salePrice = edit_sale_price.getText().toString().trim();
					String saleName = im_sale_desc.getText().toString().trim();
					String startTime = im_start_time.getText().toString().trim();
					String endTime = im_end_time.getText().toString().trim();
					String numLimit = edit_buy_number.getText().toString().trim();
					// Submission goes ahead only when isParamsComplete returns true. Barcode,
					// stock count, the on-sale switch and the sale-state switch are never passed
					// to that check.
					if (manager.isParamsComplete(imagePath,name, price, unit, sort,isSale,salePrice,saleName,startTime,endTime,numLimit)) {
						// Both requests use the same handler, and typeFrom decides what that
						// handler does on success.
						if (typeFrom == TYPE_FROM_ADD) {
							manager.submitGoods(imagePath,name, price, unit, barcode, number, sort,isOpen, isSale,salePrice,saleName,startTime,endTime,numLimit,saleState, submitHandler);
						}else{
							manager.submitGoodsEdit(goodsId,imagePath,name, price, unit, barcode, number, sort,isOpen, isSale,salePrice,saleName,startTime,endTime,numLimit,saleState, submitHandler);
						}
						dialog.show();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * GONE removes the sale block from the layout instead of leaving an empty gap.
	 */
	private void visibilitySaleLayout(boolean isVisibility) {
		if (isVisibility) {
			get(R.id.layout_sale_data).setVisibility(View.VISIBLE);
		}else{
			get(R.id.layout_sale_data).setVisibility(View.GONE);
		}
	}

	private void startScanActivity() {
		startActivityForResult(new Intent(AddOrEditGoodsActivity.this, CaptureActivity.class), requestCode_capture);
	}

	/**
	 * The current unit is passed so the picker can start on it, and the chosen value is written
	 * straight back to the field.
	 */
	private void showUnitsDialog(String data) {
		DialogStringChoose unitsDialog = new DialogStringChoose(AddOrEditGoodsActivity.this);
		unitsDialog.setInitData(MyApp.unitsList);
		unitsDialog.setItemData(data);
		unitsDialog.setOnDataChooseListener(new DialogStringChoose.OnDataChooseListener() {

			@Override
			public void OnDataChoose(String date) {
				im_goods_units.setText(date);
			}
		});
		unitsDialog.show();
	}

	private void showSortDialog(String data) {
		// Without downloaded categories there is nothing to choose from; sortHandler fills the
		// list when its request returns.
		if (MyApp.sortList == null || MyApp.sortList.size() == 0) {
			ToastUtils.makeTextShort("分类列表空");
			return;
		}else{
			DialogStringChoose sortDialog = new DialogStringChoose(AddOrEditGoodsActivity.this);
			List<String> sort = GoodsSortManager.getNameListBySortList(MyApp.sortList);
			sortDialog.setInitData(sort);
			sortDialog.setItemData(data);
			sortDialog.setOnDataChooseListener(new DialogStringChoose.OnDataChooseListener() {

				@Override
				public void OnDataChoose(String date) {
					im_goods_classify.setText(date);
				}
			});
			sortDialog.show();
		}
	}
	
	// 通过条形码获得商品信息，然后设置到界面
	private TextHttpResponseHandler codeHandler = new TextHttpResponseHandler() {
		
		// Only the first goods item in the returned list is used. A successful lookup replaces
		// every form field, including the picture path and the switches.
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			HttpDataModle model = JsonManager.getHttpModle(AddOrEditGoodsActivity.this, responseString);
			if (model.getCode()==QrCode.SUCCEED) {
				List<GoodsInfo> infos = manager.getGoodsInfoByJson(model.getBody());
				if (infos != null && infos.size()>0) {
					setDaTaToView(infos.get(0));
				}else{
					ToastUtils.makeTextShort("没有该商品的信息");
				}
			}else{
				ToastUtils.makeTextShort(model.getMessage());
			}
			dialog.dismiss();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			ToastUtils.makeTextShort(R.string.net_fail);
			dialog.dismiss();
		}
	};
	// 获取分类信息
	private TextHttpResponseHandler sortHandler = new TextHttpResponseHandler() {
		
		// A successful reply replaces the shared list for every screen that reads MyApp.sortList.
		// No waiting dialog is shown for this request, so nothing is dismissed.
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			HttpDataModle model = JsonManager.getHttpModle(AddOrEditGoodsActivity.this, responseString);
			if (model.getCode()==QrCode.SUCCEED) {
				MyApp.sortList = GoodsSortManager.getGoodsSortByJson(model.getBody());
			}else{
				ToastUtils.makeTextShort(model.getMessage());
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			ToastUtils.makeTextShort("获取分类信息失败");
		}
	};
	// 把获得的商品信息显示到界面
	private void setDaTaToView(GoodsInfo info) {
		// When info is null nothing changes. The sale fields are cleared first so values from an
		// earlier lookup do not remain when the goods has no active sale. pid must be a numeric
		// string for Integer.parseInt.
		if (info != null) {
			imagePath = info.img;
			PhotoManager.displayImageByNet(info.img, image_goods_icon);
		edit_goods_name.setText(info.name);
		edit_goods_price.setText(""+info.price);
		im_goods_units.setText(info.unit);
		edit_goods_barcode.setText(""+info.code);
		im_goods_classify.setText(GoodsSortManager.getSortNameById(Integer.parseInt(info.pid), MyApp.sortList));
		edit_sale_price.setText("");
		im_sale_desc.setText("");
		im_start_time.setText("");
		im_end_time.setText("");
		edit_buy_number.setText("");
		
		// Any nonzero status counts as on sale.
		button_is_open.setState(info.status==0 ? false : true);
		// The sale block opens only when sale info exists and is_active is nonzero.
		if (info.saleInfo != null && info.is_active != 0) {
			button_is_sale.setState(true);
			visibilitySaleLayout(true);
			edit_sale_price.setText(""+info.saleInfo.price);
			im_sale_desc.setText(info.saleInfo.alias);
			edit_buy_number.setText(info.saleInfo.limit+"");
			// The server times are in seconds. Appending "000" to the text turns them into
			// milliseconds, so 1500 becomes 1500000 before it is formatted as year-month-day.
			im_start_time.setText(TimeUtil.getStringfromDate(Long.parseLong(info.saleInfo.start_time+"000"), "yyyy-MM-dd"));
			im_end_time.setText(TimeUtil.getStringfromDate(Long.parseLong(info.saleInfo.end_time+"000"), "yyyy-MM-dd"));
			button_sale_state.setState(info.saleInfo.status==0 ? false :true);
		}else{
			button_is_sale.setState(false);
			visibilitySaleLayout(false);
		}
	}
	}
	/**
	 * Empty until an upload succeeds or loaded goods supply their picture; it is passed to
	 * isParamsComplete and to both submit requests.
	 */
	private String imagePath="";

	// 图片上传
	private TextHttpResponseHandler imageHandler = new TextHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			HttpDataModle model = JsonManager.getHttpModle(AddOrEditGoodsActivity.this, responseString);
			if (model.getCode()==QrCode.SUCCEED) {
				// The reply body is stored as the picture path sent at submit.
				imagePath = model.getBody();
			}else{
				ToastUtils.makeTextShort(model.getMessage());
			}
			dialog.dismiss();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			ToastUtils.makeTextShort("上传图片失败，请重新选择");
			dialog.dismiss();
		}
	};
	// 提交商品（添加或修改）
	private TextHttpResponseHandler submitHandler = new TextHttpResponseHandler() {

		// On success the goods-change broadcast with "012" is sent in both modes. finish() in edit
		// mode does not stop the rest of this method, so the broadcast and the dismiss still run.
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			HttpDataModle model = JsonManager.getHttpModle(AddOrEditGoodsActivity.this, responseString);
			if (model.getCode()==QrCode.SUCCEED) {
				if (typeFrom == TYPE_FROM_ADD) {
					showIsContinueAddDialog();
				}else if(typeFrom == TYPE_FROM_EDIT){
					ToastUtils.makeTextShort("修改成功");
					finish();
				}
				GoodHomeManager.sendBroadcastToGoodsChange(AddOrEditGoodsActivity.this, "012");
			}else{
				ToastUtils.makeTextShort(model.getMessage());
			}
			dialog.dismiss();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			// A network failure only closes the waiting dialog, and the form keeps its contents
			// for another try.
			dialog.dismiss();
		}
	};

	// 通过商品的id获取商品的详情
	private TextHttpResponseHandler goodsInfoHandler = new TextHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			HttpDataModle model = JsonManager.getHttpModle(AddOrEditGoodsActivity.this, responseString);
			if (model.getCode()==QrCode.SUCCEED) {
				// This is the overload that parses a reply body, not the request overload that
				// takes an id and a handler, which getIntentData uses.
				GoodsInfo info = manager.getGoodsInfo(model.getBody());
				setDaTaToView(info);
			}else{
				ToastUtils.makeTextShort(model.getMessage());
			}
			dialog.dismiss();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			ToastUtils.makeTextShort("获取商品详情失败，请重试");
			dialog.dismiss();
		}
	};

	private void showIsContinueAddDialog() {
		// After an add, "continue" clears the form for another goods item and "cancel" closes the
		// screen.
		new AlertDialog.Builder(AddOrEditGoodsActivity.this)
		.setTitle("添加成功")
		.setMessage("添加商品成功，是否继续添加？")
		.setPositiveButton("继续", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only these fields and the picture are reset. Unit, category, start
								// and end times keep their previous values for the next goods.
								image_goods_icon.setImageDrawable(getResources().getDrawable(
										R.mipmap.ic_addpic));
								// Cleared because the picture upload is what fills it; keeping it
								// would attach the old picture to the next goods item.
								imagePath = "";
								edit_goods_name.setText("");
								edit_goods_price.setText("");
								edit_goods_barcode.setText("");
								edit_goods_number.setText("");
								edit_sale_price.setText("");
								edit_buy_number.setText("");
								im_sale_desc.setText("");
								button_is_sale.setState(false);
								visibilitySaleLayout(false);
							}
						})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();
	}

	/**
	 * Written by onClick just before getDate, and read later when the user confirms a date.
	 */
	public boolean isStartTime = true;// true时为开始时间，false为结束时间

	private void getDate(String date) {
		int sYear, sMonth, sDay; // 年,月,日
		// An empty field opens the picker on today's date.
		if (StringUtils.isEmpty(date)) {
			sYear = Integer.parseInt(TimeUtil.getYear());
			sMonth = Integer.parseInt(TimeUtil.getMonth());
			sDay = Integer.parseInt(TimeUtil.getDay());
		} else {
			// The text is read as year, month and day split at the first and last dash, which
			// matches the format onDateSet writes.
			sYear = Integer.parseInt(date.substring(0,date.indexOf("-")));
			sMonth = Integer.parseInt(date.substring(date.indexOf("-")+1, date.lastIndexOf("-")));
			sDay = Integer.parseInt(date.substring(date.lastIndexOf("-")+1));
		}
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				String mDay ;//月的某天
				if(dayOfMonth <10)
					mDay="0"+dayOfMonth;
				else
					mDay=""+dayOfMonth;
				String mMonth;//月
				// monthOfYear is zero-based, hence the +1. Values below 10 get a leading zero, so
				// day 5 becomes "05" and month index 8 becomes "09".
				if((monthOfYear+1) <10)
					mMonth="0"+(monthOfYear+1);
				else
					mMonth=""+(monthOfYear+1);
				
				String mdate =year+"-" + mMonth + "-" + dayOfMonth;
				if (isStartTime) {
					im_start_time.setText(year + "-" + mMonth + "-" + mDay);
				}else{
					im_end_time.setText(year + "-" + mMonth + "-" + mDay);
				}
			}
		}, sYear, sMonth - 1, sDay).show();
	}
}
