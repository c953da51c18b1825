/*
 * Form screen where a merchant enters or edits shop details for audit and then submits them.
 * onCreate either loads stored data through dataHadler, when the isEdit extra is true, or opens
 * the store type picker. A location comes back from RequestLocationActivity and a photo from
 * PhotoManager; the photo is uploaded at once, and imageHadler keeps the returned body in
 * imagePath. Submit passes the location, texts, imagePath, phone and mapped store type to
 * MaterialManager. On success, handler records dataStep 1 and moves on to AuditProgressActivity.
 */
package cn.talrator.merchant.activity.material.audit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talrator.merchant.MyApp;
import cn.talrator.merchant.R;
import cn.talrator.merchant.activity.material.AuditDataModle;
import cn.talrator.merchant.base.BaseActivity;
import cn.talrator.merchant.http.QrCode;
import cn.talrator.merchant.manager.JsonManager;
import cn.talrator.merchant.manager.PhotoManager;
import cn.talrator.merchant.manager.UpdataImageManager;
import cn.talrator.merchant.manager.material.MaterialManager;
import cn.talrator.merchant.model.Account;
import cn.talrator.merchant.model.HttpDataModle;
import cn.talrator.merchant.model.Location;
import cn.talrator.merchant.utils.GsonUtil;
import cn.talrator.merchant.utils.Preferences;
import cn.talrator.merchant.utils.StringUtils;
import cn.talrator.merchant.utils.ToastUtils;
import cn.talrator.merchant.view.WaitingDialog;

import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class AuditDataActivity extends BaseActivity implements View.OnClickListener {

    private EditText edit_store_name;
    private EditText edit_store_username;
    private EditText edit_store_tel;
    private TextView text_store_type;
    private TextView im_get_location;
    private ImageView image_id_icon;
    /**
     * Empty until an upload succeeds or saved data is loaded; this is the value sent as the
     * picture at submit time, not the local file path.
     */
    private String imagePath = "";
    private WaitingDialog dialog;
    private MaterialManager manager;
    private String[] storeType;
    /**
     * Null until a place is picked or saved data is loaded; it is set in onActivityResult or
     * showDataToView and read at submit time.
     */
    private Location location;
    private UpdataImageManager imageManager;

    /**
     * Handles the load of previously saved data in edit mode; on a success code the body is parsed
     * by MaterialManager and pushed into the form.
     */
    private TextHttpResponseHandler dataHadler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            ToastUtils.makeTextShort(R.string.net_fail);
        }

        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            HttpDataModle modle = JsonManager.getHttpModle(AuditDataActivity.this, s);
            if (modle.getCode() == QrCode.SUCCEED) {
                AuditDataModle dataModle = manager.getAuditDataByJson(modle.getBody());
                showDataToView(dataModle);
            } else {
                ToastUtils.makeTextShort(modle.getMessage());
            }
        }
    };

    /**
     * Handles the picture upload started in onActivityResult; only a success code replaces
     * imagePath, so a submit made before this reply arrives still carries the previous value.
     */
    private TextHttpResponseHandler imageHadler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            ToastUtils.makeTextShort("图片上传失败，请重新选择上传1");
        }

        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            HttpDataModle modle = JsonManager.getHttpModle(AuditDataActivity.this, s);
            if (modle.getCode() == QrCode.SUCCEED) {
                imagePath = modle.getBody();
            } else {
                ToastUtils.makeTextShort(modle.getMessage());
            }
        }
    };

    /**
     * Handles the submission reply and closes the waiting dialog on both the failure and success
     * paths.
     */
    private TextHttpResponseHandler handler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            ToastUtils.makeTextShort(getResources().getString(R.string.net_fail));
            dialog.dismiss();
        }

        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            HttpDataModle modle = JsonManager.getHttpModle(AuditDataActivity.this, s);
            if (null != modle && modle.getCode() == QrCode.SUCCEED) {
                // Setting dataStep to 1 in the stored account records that data was submitted,
                // before switching to the progress screen and finishing this one.
                Account account = Preferences.getPreferences().getAccount();
                account.dataStep = 1;
                Preferences.getPreferences().setAccount(account);
                startActivity(new Intent(AuditDataActivity.this, AuditProgressActivity.class));
                finish();
                ToastUtils.makeTextShort("认证资料提交完成，请等待审核");
            } else {
                ToastUtils.makeTextShort(modle.getMessage());
            }
            dialog.dismiss();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_regist_details);
        initView();
        initData();
        // The extra defaults to false, so a plain launch starts in new-entry mode and asks for the
        // store type right away.
        boolean isEdit = getIntent().getBooleanExtra("isEdit", false);
        if (isEdit) {
            manager.getAuditData(dataHadler);
        } else {
            showTypeDialog();
        }
    }

    private void initView() {
        ((TextView) get(R.id.title_name)).setText("店铺资料");
        edit_store_name = (EditText) get(R.id.edit_store_name);
        edit_store_username = (EditText) get(R.id.edit_store_username);
        edit_store_tel = (EditText) get(R.id.edit_store_tel);
        text_store_type = (TextView) get(R.id.text_store_type);
        im_get_location = (TextView) get(R.id.im_get_location);
        image_id_icon = (ImageView) get(R.id.image_id_icon);
        get(R.id.im_submit).setOnClickListener(this);
        get(R.id.title_back).setOnClickListener(this);
        text_store_type.setOnClickListener(this);
        im_get_location.setOnClickListener(this);
        image_id_icon.setOnClickListener(this);
    }

    private void initData() {
        dialog = new WaitingDialog(this);
        manager = new MaterialManager(this);
        imageManager = new UpdataImageManager(this);
        // The first entry is shown as the default type, so the array resource needs at least one
        // entry.
        storeType = getResources().getStringArray(R.array.storeType);

        text_store_type.setText(storeType[0]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.text_store_type:
                showTypeDialog();
                break;
            case R.id.im_get_location:
                // Request code 0 is the one onActivityResult checks for the location result.
                startActivityForResult(new Intent(this, RequestLocationActivity.class), 0);
                break;
            case R.id.image_id_icon:
                PhotoManager.getSinglePhoto(this);
                break;
            case R.id.im_submit:
                String storeName = edit_store_name.getText().toString().trim();
                String storeUserName = edit_store_username.getText().toString().trim();
                String tel = edit_store_tel.getText().toString().trim();
                String typeName = text_store_type.getText().toString().trim();
                // Submission goes ahead only when isDataComplete returns true; the waiting dialog
                // is shown after the request starts and is closed by the response handler.
                if (manager.isDataComplete(location, storeName, storeUserName, imagePath, tel)) {
                    // The displayed type name is turned into the value sent to the server through
                    // MyApp.storeTypeMap; showDataToView does the reverse lookup by value.
                    manager.submitData(location, storeName, storeUserName, imagePath, tel, MyApp.storeTypeMap.get(typeName), handler);
                    dialog.show();
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // The picked place comes back as JSON under the key location and is parsed with Gson
            // into the shared location field.
            String locationJson = data.getStringExtra("location");
            location = GsonUtil.fromJson(locationJson, Location.class);
            im_get_location.setText(location.getAddress());
        }
        if (requestCode == PhotoManager.REQUEST_IMAGE && resultCode == RESULT_OK) {
            // Only the first selected path is used; it is shown locally at once and then uploaded
            // with the ID upload type.
            List<String> path = data.getStringArrayListExtra("select_result");
            PhotoManager.displayImage(path.get(0), image_id_icon);
            try {
                imageManager.updataImageToNet(new File(path.get(0)), UpdataImageManager.UPDATA_TYPE_ID, imageHadler);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ToastUtils.makeTextShort("图片上传失败，请重新选择上传");
            }
        }
    }

    private void showTypeDialog() {
        new AlertDialog.Builder(this)
                .setTitle("选择类型")
                .setItems(storeType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped index into storeType, so the text always holds one
                        // of the array's names.
                        text_store_type.setText(storeType[which]);
                    }
                })
                .show();
    }

    private void showDataToView(AuditDataModle data) {
        // An empty shop name is taken as no saved data, and the form keeps its defaults.
        if (StringUtils.isEmpty(data.shop_name)) {
            return;
        }
        edit_store_name.setText(data.shop_name);
        im_get_location.setText(data.shop_address);
        edit_store_username.setText(data.shopkeeper);
        edit_store_tel.setText(data.contact_tel);

        // imagePath takes the stored picture value and also serves as the image source to display,
        // so resubmitting without a new photo sends the same picture.
        imagePath = data.pic;
        ImageLoader.getInstance().displayImage(imagePath, image_id_icon);
        text_store_type.setText(StringUtils.getKeyForMapByValue(MyApp.storeTypeMap, data.service));

        // Rebuilding location from the saved address and coordinates lets a resubmission pass
        // without picking a place again.
        location = new Location();
        location.setAddress(data.shop_address);
        location.setLatitude(data.lat);
        location.setLongitude(data.lon);
    }
}
