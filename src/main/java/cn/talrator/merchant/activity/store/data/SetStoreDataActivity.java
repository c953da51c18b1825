/*
 * Lets a merchant view and edit the store profile: logo, up to three gallery images, welcome text,
 * business hours, delivery range and type, prices, phone, address and open state. onCreate sets up
 * the managers and the waiting dialog, binds the views and requests the current data, which
 * getDataHandler hands to setData. Every click goes to onClick, which opens dialogs or child
 * screens whose results come back through onActivityResult. The imageWhich field is shared by
 * onActivityResult and imageHandler and says whether a pick or upload is the logo or the gallery.
 * Saving either calls submit directly or, after a gallery re-pick, first uploads each pick and
 * lets imageHandler call submit once every reference is back.
 */
package cn.talrator.merchant.activity.store.data;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talrator.merchant.MyApp;
import cn.talrator.merchant.R;
import cn.talrator.merchant.activity.material.audit.RequestLocationActivity;
import cn.talrator.merchant.base.BaseActivity;
import cn.talrator.merchant.http.QrCode;
import cn.talrator.merchant.manager.JsonManager;
import cn.talrator.merchant.manager.PhotoManager;
import cn.talrator.merchant.manager.UpdataImageManager;
import cn.talrator.merchant.manager.store.StoreDataManager;
import cn.talrator.merchant.model.Account;
import cn.talrator.merchant.model.HttpDataModle;
import cn.talrator.merchant.model.Location;
import cn.talrator.merchant.utils.GsonUtil;
import cn.talrator.merchant.utils.Logs;
import cn.talrator.merchant.utils.Preferences;
import cn.talrator.merchant.utils.StringUtils;
import cn.talrator.merchant.utils.ToastUtils;
import cn.talrator.merchant.view.DialogDateChoose;
import cn.talrator.merchant.view.DialogStringChoose;
import cn.talrator.merchant.view.SwitchView;
import cn.talrator.merchant.view.WaitingDialog;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class SetStoreDataActivity extends BaseActivity implements View.OnClickListener {
    private ImageView image_store_title, image_store_1, image_store_2, image_store_3;
    /**
     * Logo reference that submit sends: the loaded shop_logo, replaced by the upload response body
     * once a new logo upload succeeds.
     */
    private String titlePath;
    private TextView im_store_welcomes, im_start_time, im_end_time, im_shipping_range, im_shipping_state, im_start_price, im_shipping_price, im_store_tel, im_store_address;
    private StoreDataManager manager;
    private UpdataImageManager imageManager;
    private WaitingDialog dialog;
    /**
     * Set true only when the gallery picker returns a result, and nothing here sets it back, so
     * every later save uploads images_select again.
     */
    private boolean isChangeImages;

    private final int IMAGE_WHICH_TITLE = 100;
    private final int IMAGE_WHICH_1 = 101;
    private final int IMAGE_WHICH_2 = 102;
    private final int IMAGE_WHICH_3 = 103;
    /**
     * Says which image the next picker result and upload response belong to. getSinglePhoto sets
     * it to the logo, and gallery taps and the save button set it to IMAGE_WHICH_1.
     */
    private int imageWhich = IMAGE_WHICH_TITLE;
    private final int requestCode_location = 104;//地址信息请求码
    /**
     * One code is shared by three fields, and stateforPrice records which field the result belongs
     * to.
     */
    private final int requestCode_price = 105;//起送价、配送费与电话
    private final int requestCode_welcome = 106;//欢迎语
    /**
     * Gallery references that submit sends. These are either the loaded img_arr (the same list
     * object) or the upload response bodies that imageHandler collects.
     */
    private List<String> images = new ArrayList<>();
    /**
     * Local paths from the last gallery pick. Its size is the count imageHandler waits for before
     * it submits.
     */
    private ArrayList<String> images_select = new ArrayList<>();
    private int imagesNumber = 0;

    /**
     * Address and coordinates that submit sends. setData fills them, and a location result
     * replaces the whole object.
     */
    private Location location;

    /**
     * The managers and the dialog must exist before initData starts the request, because the
     * response handlers use manager and dialog.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_settings);
        manager = new StoreDataManager(this);
        imageManager = new UpdataImageManager(this);
        dialog = new WaitingDialog(this);
        initView();
        initData();
        setListener();
    }

    /**
     * Also binds button_open_state, which is declared further down next to stateforPrice.
     */
    private void initView() {
        image_store_title = get(R.id.image_store_title);
        image_store_1 = get(R.id.image_store_1);
        image_store_2 = get(R.id.image_store_2);
        image_store_3 = get(R.id.image_store_3);
        im_store_welcomes = get(R.id.im_store_welcomes);
        im_start_price = get(R.id.im_start_price);
        im_shipping_price = get(R.id.im_shipping_price);
        im_store_tel = get(R.id.im_store_tel);
        im_store_address = get(R.id.im_store_address);
        im_start_time = get(R.id.im_start_time);
        im_end_time = get(R.id.im_end_time);
        im_shipping_range = get(R.id.im_shipping_range);
        im_shipping_state = get(R.id.im_shipping_state);
        button_open_state = get(R.id.button_open_state);
    }

    private void initData() {
        ((TextView) get(R.id.title_name)).setText("店铺设置");
        //获取数据
        manager.getStoreDataByNet(getDataHandler);
    }

    private void setListener() {
        get(R.id.title_back).setOnClickListener(this);
        get(R.id.im_submit_data).setOnClickListener(this);
        image_store_title.setOnClickListener(this);
        image_store_1.setOnClickListener(this);
        image_store_2.setOnClickListener(this);
        image_store_3.setOnClickListener(this);
        im_start_time.setOnClickListener(this);
        im_end_time.setOnClickListener(this);
        im_shipping_range.setOnClickListener(this);
        im_shipping_state.setOnClickListener(this);
        im_store_address.setOnClickListener(this);
        im_start_price.setOnClickListener(this);
        im_shipping_price.setOnClickListener(this);
        im_store_tel.setOnClickListener(this);
        im_store_welcomes.setOnClickListener(this);
    }

    /**
     * Blank strings leave the view's current text unchanged. The location object is created on
     * first use, so address and coordinates can be stored without a location result.
     */
    private void setData(StoreDataModle storeData) {
        if (storeData != null) {
            if (location == null) {
                location = new Location();
            }
            if (!StringUtils.isEmpty(storeData.shop_logo)) {
                PhotoManager.displayImageByNet(storeData.shop_logo, image_store_title);
            }
            if (!StringUtils.isEmpty(storeData.address)) {
                im_store_address.setText(storeData.address);
                location.setAddress(storeData.address);
            }
            if (!StringUtils.isEmpty(storeData.contact_tel)) {
                im_store_tel.setText(storeData.contact_tel);
            }

            // send_type is used as the key into MyApp.sendTypeList, and submit turns the shown
            // text back into that key.
            im_shipping_state.setText(MyApp.sendTypeList.get(storeData.send_type));
            StoreDataModle.ShopExtendsBean shopInfo = storeData.shop_extends;
            if (shopInfo != null) {
                if (!StringUtils.isEmpty(shopInfo.business_start_hours)) {
                    // Hours come as digits whose last two are minutes, so 930 becomes 9:30 and
                    // 1730 becomes 17:30. submit later sends the text with the colon.
                    im_start_time.setText(shopInfo.business_start_hours.substring(0, shopInfo.business_start_hours.length() - 2) + ":" + shopInfo.business_start_hours.substring(shopInfo.business_start_hours.length() - 2, shopInfo.business_start_hours.length()));
                }
                if (!StringUtils.isEmpty(shopInfo.business_end_hours)) {
                    im_end_time.setText(shopInfo.business_end_hours.substring(0, shopInfo.business_end_hours.length() - 2) + ":" + shopInfo.business_end_hours.substring(shopInfo.business_end_hours.length() - 2, shopInfo.business_end_hours.length()));
                }
                if (!StringUtils.isEmpty(shopInfo.welcome)) {
                    im_store_welcomes.setText(shopInfo.welcome);
                }
                // The range is stored as a number of kilometres and the 公里 suffix is for display
                // only: 5 shows as 5公里 and submit sends it as 5.
                im_shipping_range.setText(shopInfo.service_range + "公里");
                im_start_price.setText("" + shopInfo.start_price);
                im_shipping_price.setText("" + shopInfo.send_price);
                // 0 shows the switch off and any other value shows it on. submit maps off back to
                // 0 and on to 1.
                button_open_state.setState(shopInfo.business_status != 0);
                location.setLongitude(shopInfo.lon);
                location.setLatitude(shopInfo.lat);
            }
            // Copied even when blank, unlike the view fields above.
            titlePath = storeData.shop_logo;

            if (storeData.img_arr == null || storeData.img_arr.size() == 0) {

            } else {
                // images now refers to the model's list, so the clear in onClick empties that
                // list. Only the first three entries are shown, but all of them are sent if the
                // gallery is not picked again.
                images = storeData.img_arr;
                for (int i = 0; i < images.size(); i++) {
                    switch (i) {
                        case 0:
                            PhotoManager.displayImageByNet(images.get(i), image_store_1);
                            break;
                        case 1:
                            PhotoManager.displayImageByNet(images.get(i), image_store_2);
                            break;
                        case 2:
                            PhotoManager.displayImageByNet(images.get(i), image_store_3);
                            break;
                    }

                }
            }
        } else {
            storeData = new StoreDataModle();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.im_start_time:
                showStartDateDialog(im_start_time.getText().toString().trim());
                break;
            case R.id.im_end_time:
                showEndDateDialog(im_end_time.getText().toString().trim());
                break;
            case R.id.im_submit_data:
                if (isChangeImages) {
                    // Blocked when the new selection, which replaces the existing images, has
                    // fewer than three.
                    if (images_select.size() < 3) {
                        ToastUtils.makeTextShort("上传几张店铺的靓照吧~");
                        return;
                    }
                    // Emptied so the count of returned references starts at zero and the old
                    // gallery references are dropped.
                    images.clear();
                    // Reset here because an earlier logo pick may have left imageWhich at
                    // IMAGE_WHICH_TITLE, which would send these responses into titlePath.
                    imageWhich = IMAGE_WHICH_1;
                    // One upload per selected path, each using the shared imageHandler and dialog.
                    for (int i = 0; i < images_select.size(); i++) {
                        manager.updataImage(images_select.get(i),UpdataImageManager.UPDATA_TYPE_STORE_MULTI, imageManager, imageHandler, dialog);
                    }
                } else {
                    submit();
                }
                break;
            case R.id.image_store_title:
                getSinglePhoto(IMAGE_WHICH_TITLE);
                break;
            case R.id.image_store_1:
            case R.id.image_store_2:
            case R.id.image_store_3:
                // Every slot opens the same multi-picker, limited to 3, with the current
                // selection. Its result replaces all three slots together.
                imageWhich = IMAGE_WHICH_1;
                PhotoManager.getMultiPhoto(this, 3, images_select);
                break;
            case R.id.im_store_welcomes:
                // The current welcome text is passed as data so SetWelcomesActivity can prefill
                // it.
                Intent intent3 = new Intent(this, SetWelcomesActivity.class);
                intent3.putExtra("data", im_store_welcomes.getText().toString());
                startActivityForResult(intent3, requestCode_welcome);
                break;
            case R.id.im_shipping_range:
                showRangeDialog();
                break;
            case R.id.im_shipping_state:
                showSendTypeDialog();
                break;
            case R.id.im_start_price:
                // stateforPrice chooses the target view in onActivityResult: 0 is the start price,
                // 1 the delivery fee and 2 the phone. The same number goes to SetPriceActivity as
                // TYPE.
                stateforPrice = 0;
                Intent intent = new Intent(this, SetPriceActivity.class);
                intent.putExtra(SetPriceActivity.TYPE, 0);
                intent.putExtra("data", im_start_price.getText().toString());
                startActivityForResult(intent, requestCode_price);
                break;
            case R.id.im_shipping_price:
                stateforPrice = 1;
                Intent intent1 = new Intent(this, SetPriceActivity.class);
                intent1.putExtra(SetPriceActivity.TYPE, 1);
                intent1.putExtra("data", im_shipping_price.getText().toString());
                startActivityForResult(intent1, requestCode_price);
                break;
            case R.id.im_store_tel:
                stateforPrice = 2;
                Intent intent2 = new Intent(this, SetPriceActivity.class);
                intent2.putExtra(SetPriceActivity.TYPE, 2);
                intent2.putExtra("data", im_store_tel.getText().toString());
                startActivityForResult(intent2, requestCode_price);
                break;
            case R.id.im_store_address: {
                Intent intentLocation = new Intent(this, RequestLocationActivity.class);
                startActivityForResult(intentLocation, requestCode_location);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Reads every value back from the views, so it sends what the screen shows, not the loaded
     * model. Only images, titlePath and location come from fields.
     */
    private void submit() {
        String welcomes = im_store_welcomes.getText().toString().trim();
        String starttime = im_start_time.getText().toString().trim();
        String endTime = im_end_time.getText().toString().trim();
        String range = im_shipping_range.getText().toString().trim().replace("公里", "");
        // Reverse lookup from the shown delivery-type text to its key in MyApp.sendTypeList.
        String sendType = "" + StringUtils.getKeyForListByValue(MyApp.sendTypeList, im_shipping_state.getText().toString().trim());
        String price = im_start_price.getText().toString().trim();
        String sendPrice = im_shipping_price.getText().toString().trim();
        String tel = im_store_tel.getText().toString().trim();
        int businessStatus = button_open_state.getState() == SwitchView.STATE_SWITCH_OFF ? 0 : 1;

        // Submission goes ahead only when isDataComplete returns true.
        if (manager.isDataComplete(titlePath, images, welcomes, starttime, endTime, tel, location)) {
            manager.submitData(titlePath, images, welcomes, starttime, endTime, range, sendType, price, sendPrice, tel, location,businessStatus, submitHandler);
        } else {
            // a refusal after the gallery uploads closes the dialog they opened
            dialog.dismiss();
        }

    }

    /**
     * Records the logo as the target before opening the picker, so onActivityResult shows and
     * uploads the pick as the logo.
     */
    private void getSinglePhoto(int type) {
        imageWhich = type;
        PhotoManager.getSinglePhoto(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are told apart by request code. The picker must return RESULT_OK, while the
        // price and welcome screens return result code 1.
        if (requestCode == PhotoManager.REQUEST_IMAGE && resultCode == RESULT_OK) {
            List<String> path = data.getStringArrayListExtra("select_result");
            String path_image;
            switch (imageWhich) {
                case IMAGE_WHICH_TITLE:
                    // The pick is shown at once, but titlePath only changes when imageHandler gets
                    // a successful upload response.
                    path_image = path.get(0);
                    PhotoManager.displayImage(path_image, image_store_title);
                    manager.updataImage(path_image,"200", imageManager, imageHandler, dialog);
                    break;
                case IMAGE_WHICH_1:
                    // only a returned pick replaces the gallery; a cancelled picker keeps it
                    isChangeImages = true;
                    imagesNumber = path.size();
                    images_select.clear();
                    for (String temp : path) {
                        images_select.add(temp);
                    }
                    // All three slots go back to the placeholder first, so a smaller pick clears
                    // old images. With two picks, slots 1 and 2 show them and slot 3 shows the
                    // placeholder.
                    image_store_1.setImageDrawable(getResources().getDrawable(R.mipmap.ic_addpic));
                    image_store_2.setImageDrawable(getResources().getDrawable(R.mipmap.ic_addpic));
                    image_store_3.setImageDrawable(getResources().getDrawable(R.mipmap.ic_addpic));
                    if (imagesNumber > 0) {
                        path_image = path.get(0);
                        PhotoManager.displayImage(path_image, image_store_1);
                    }
                    if (imagesNumber > 1) {
                        path_image = path.get(1);
                        PhotoManager.displayImage(path_image, image_store_2);
                    }
                    if (imagesNumber > 2) {
                        path_image = path.get(2);
                        PhotoManager.displayImage(path_image, image_store_3);
                    }
                    break;
            }

        } else if (requestCode == requestCode_location && resultCode == RESULT_OK) {
            String loca = data.getStringExtra("location");
            // The result is a JSON Location that replaces the object from setData, coordinates
            // included.
            this.location = GsonUtil.fromJson(loca, Location.class);
            im_store_address.setText(location.getAddress());

        } else if (requestCode == requestCode_price && resultCode == 1) {
            // The value comes back under SetPriceActivity.TYPE and goes to the view chosen by
            // stateforPrice. Any value other than 0 or 1 goes to the phone field.
            String price = data.getStringExtra(SetPriceActivity.TYPE);
            if (stateforPrice == 0) {
                im_start_price.setText(price);
            } else if (stateforPrice == 1) {
                im_shipping_price.setText(price);
            } else {
                im_store_tel.setText(price);
            }

        } else if (requestCode == requestCode_welcome && resultCode == 1) {
            // SetWelcomesActivity returns the trimmed text, at most 30 characters, under its TYPE
            // key.
            String welcome = data.getStringExtra(SetWelcomesActivity.TYPE);
            im_store_welcomes.setText(welcome);
        }
    }

    /**
     * The chosen time is written even when it is not before the end time, and the check only shows
     * a warning. An empty field leaves the dialog at its own default.
     */
    private void showStartDateDialog(String date) {
        DialogDateChoose dateChoose = new DialogDateChoose(this);
        if (!StringUtils.isEmpty(date)) {
            dateChoose.setInitData(date);
        }
        dateChoose.setOnDateChooseListener(new DialogDateChoose.OnDateChooseListener() {
            @Override
            public void OnDateChoose(String chosenDate) {
                im_start_time.setText(chosenDate);
                if (!manager.isBeginLessThanEnd(chosenDate, im_end_time.getText().toString().trim())) {
                    ToastUtils.makeTextShort("结束时间不能小于开始时间");
                }
            }
        });
        dateChoose.show();
    }

    /**
     * Same as showStartDateDialog, except the chosen value is the end time and is compared against
     * the current start text.
     */
    private void showEndDateDialog(String date) {
        DialogDateChoose dateChoose = new DialogDateChoose(this);
        if (!StringUtils.isEmpty(date)) {
            dateChoose.setInitData(date);
        }
        dateChoose.setOnDateChooseListener(new DialogDateChoose.OnDateChooseListener() {
            @Override
            public void OnDateChoose(String chosenDate) {
                im_end_time.setText(chosenDate);
                if (!manager.isBeginLessThanEnd(im_start_time.getText().toString().trim(), chosenDate)) {
                    ToastUtils.makeTextShort("结束时间不能小于开始时间");
                }
            }
        });
        dateChoose.show();
    }

    private void showRangeDialog() {
        DialogStringChoose stringChoose = new DialogStringChoose(this);
        // The chosen text is written as is, and submit strips the 公里 suffix from it.
        stringChoose.setInitData(MyApp.rangeList);
        stringChoose.setOnDataChooseListener(new DialogStringChoose.OnDataChooseListener() {
            @Override
            public void OnDataChoose(String range) {
                im_shipping_range.setText(range);
            }
        });
        stringChoose.show();
    }

    private void showSendTypeDialog() {
        DialogStringChoose stringChoose = new DialogStringChoose(this);
        // The options are the MyApp.sendTypeList values, and submit maps the chosen text back to
        // its key.
        stringChoose.setInitData(MyApp.sendTypeList);
        stringChoose.setOnDataChooseListener(new DialogStringChoose.OnDataChooseListener() {
            @Override
            public void OnDataChoose(String sendType) {
                im_shipping_state.setText(sendType);
            }
        });
        stringChoose.show();
    }

    /**
     * Which of the three SetPriceActivity launches is pending. onClick sets it before each launch.
     */
    private int stateforPrice = 0;
    /**
     * Open/closed switch, bound in initView.
     */
    private SwitchView button_open_state;

    /**
     * Handles both logo and gallery upload responses, and imageWhich decides where the response
     * body goes.
     */
    private TextHttpResponseHandler imageHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            ToastUtils.makeTextShort("图片上传失败，请重新选择上传1");
            dialog.dismiss();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            HttpDataModle modle = JsonManager.getHttpModle(SetStoreDataActivity.this, responseString);
            if (modle.getCode() == QrCode.SUCCEED) {
                switch (imageWhich) {
                    case IMAGE_WHICH_TITLE:
                        titlePath = modle.getBody();
                        // A logo upload stands alone, so its dialog closes here.
                        dialog.dismiss();
                        break;
                    case IMAGE_WHICH_1:
                        // URLs are appended in the order the responses arrive. The waiting dialog
                        // stays open until submitHandler, or submit's refusal, closes it.
                        images.add(modle.getBody());
                        // With three picks, the third successful response makes the two sizes
                        // equal and triggers submit.
                        if (images.size() == images_select.size()) {
                            submit();
                        }
                        break;
                }
            } else {
                // A non-success code ends the upload chain the same way a network failure does.
                ToastUtils.makeTextShort(modle.getMessage());
                dialog.dismiss();
            }

        }

    };

    /**
     * Response to the first fetch. The manager parses the body into a StoreDataModle.
     */
    private TextHttpResponseHandler getDataHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            ToastUtils.makeTextShort(R.string.net_fail);
            dialog.dismiss();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            HttpDataModle modle = JsonManager.getHttpModle(SetStoreDataActivity.this, responseString);
            if (modle.getCode() == QrCode.SUCCEED) {
                StoreDataModle storeData = manager.getStoreDataByJson(modle.getBody());
                setData(storeData);
            } else {
                ToastUtils.makeTextShort(modle.getMessage());
            }
            // Dismissed after every successful response, whether or not the code was SUCCEED.
            dialog.dismiss();
        }

    };

    private TextHttpResponseHandler submitHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Logs.e("onFailure", responseString);
            ToastUtils.makeTextShort(R.string.net_fail);
            dialog.dismiss();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            Logs.e("onSuccess", responseString);
            HttpDataModle modle = JsonManager.getHttpModle(SetStoreDataActivity.this, responseString);
            if (modle.getCode() == QrCode.SUCCEED) {
                ToastUtils.makeTextShort("上传资料成功");
                Account account = Preferences.getPreferences().getAccount();
                // Stores dataStep 3 in the saved account and closes the screen, only on success.
                // On an error code the user stays on the screen to retry.
                account.dataStep = 3;
                Preferences.getPreferences().setAccount(account);
                finish();
            } else {
                ToastUtils.makeTextShort(modle.getMessage());
            }
            dialog.dismiss();
        }
    };


}
