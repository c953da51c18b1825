/*
 * Lets the user create a new goods category or edit an existing one, sends it to the server, and
 * reports success back to the calling screen. onCreate reads the intent first, because the
 * add/edit flag picks the title and button text and decides whether a category is parsed from the
 * "sort" JSON extra. setData then fills the fields from that category. Tapping the submit button
 * validates the input and copies it into the category, or into a fresh one if none was passed. It
 * then hands the category to GoodsSortManager.addOrEditSort with the shared response handler,
 * which closes the screen with RESULT_OK only when the server reports success.
 */
package cn.talrator.merchant.activity.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.talrator.merchant.R;
import cn.talrator.merchant.base.BaseActivity;
import cn.talrator.merchant.http.QrCode;
import cn.talrator.merchant.manager.JsonManager;
import cn.talrator.merchant.manager.goods.GoodsSortManager;
import cn.talrator.merchant.model.GoodsSort;
import cn.talrator.merchant.model.HttpDataModle;
import cn.talrator.merchant.utils.GsonUtil;
import cn.talrator.merchant.utils.InputMethodUtils;
import cn.talrator.merchant.utils.StringUtils;
import cn.talrator.merchant.utils.ToastUtils;
import cn.talrator.merchant.view.WaitingDialog;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class AddOrEditGoodsSortActivity extends BaseActivity {

    private EditText edit_sort_name;
    private EditText edit_sort_sequence;
    private GoodsSortManager manager;
    /**
     * Defaults to adding; getMyIntent overwrites it from the "isAdd" extra, which also defaults to
     * true.
     */
    private boolean isAdd = true;
    /**
     * Stays null when adding, or when the edit intent carries no JSON; the submit listener then
     * creates one.
     */
    private GoodsSort sort;
    private WaitingDialog waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_goods_sort);
        getMyIntent();
        initView();
        setData();
        setLisener();
        waitingDialog = new WaitingDialog(this);
        manager = new GoodsSortManager(this);
    }

    private void getMyIntent() {
        Intent intent = getIntent();
        isAdd = intent.getBooleanExtra("isAdd", true);

        if (!isAdd) {
            String sortJson = intent.getStringExtra("sort");
            if (!StringUtils.isEmpty(sortJson)) {
                sort = GsonUtil.fromJson(sortJson, GoodsSort.class);
            }
        }
    }

    private void initView() {
        if (isAdd) {
            ((TextView) get(R.id.title_name)).setText("添加分类");
            ((TextView) get(R.id.im_add_sort)).setText("添加");
        } else {
            ((TextView) get(R.id.title_name)).setText("编辑分类");
            ((TextView) get(R.id.im_add_sort)).setText("提交");
        }

        edit_sort_name = (EditText) get(R.id.edit_sort_name);
        edit_sort_sequence = (EditText) get(R.id.edit_sort_sequence);
    }

    private void setData() {
        if (sort != null) {
            edit_sort_name.setText(sort.name);
            // order_id is an int, so concatenating it with an empty string gives the text to show,
            // e.g. 3 becomes "3".
            edit_sort_sequence.setText("" + sort.order_id);
        }
    }

    private void setLisener() {
        get(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        get(R.id.im_add_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodUtils.closeKeybord(edit_sort_sequence, AddOrEditGoodsSortActivity.this);
                String sortName = edit_sort_name.getText().toString().trim();
                String sortSequence = edit_sort_sequence.getText().toString().trim();
                if (isDataComplete(sortName, sortSequence)) {
                    if (sort == null) {
                        sort = new GoodsSort();
                    }
                    sort.name = sortName;
                    // isDataComplete has already checked that a non-empty sequence parses as an
                    // int, so this parse cannot throw. A blank sequence is stored as 0, e.g. ""
                    // gives 0 and "12" gives 12.
                    sort.order_id = StringUtils.isEmpty(sortSequence) ? 0 : Integer.parseInt(sortSequence);
                    manager.addOrEditSort(isAdd, sort, handler);
                }
            }
        });
    }

    /**
     * Shared by every submit, it finishes the activity only on the server's success code. A
     * rejected save leaves the form open and shows the server message.
     */
    private TextHttpResponseHandler handler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            HttpDataModle modle = JsonManager.getHttpModle(AddOrEditGoodsSortActivity.this, s);
            if (modle.getCode() == QrCode.SUCCEED) {
                setResult(RESULT_OK);
                finish();
            } else {
                ToastUtils.makeTextShort(modle.getMessage());
            }
            waitingDialog.dismiss();
        }

        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            // A network failure keeps the entered values on screen so the user can submit again.
            ToastUtils.makeTextShort(R.string.net_fail);
            waitingDialog.dismiss();
        }
    };

    /**
     * Returns true when the input may be submitted: the name is non-empty and the sequence, if
     * filled in, is a number that fits an int.
     */
    private boolean isDataComplete(String sortName, String sortSequence) {
        boolean flag = true;
        // The name is checked first; when it is empty the sequence is not examined, so at most one
        // toast appears.
        if (StringUtils.isEmpty(sortName)) {
            ToastUtils.makeTextShort("分类名称不能为空");
            flag = false;
        } else if (!StringUtils.isEmpty(sortSequence)) {
            try {
                // Parsed only as a test: "abc", or "99999999999" (beyond the int range), throws
                // NumberFormatException and blocks the submit.
                Integer.parseInt(sortSequence);
            } catch (NumberFormatException e) {
                ToastUtils.makeTextShort("排序数字太大或不是整数");
                flag = false;
            }
        }

        return flag;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen leaves the foreground, including after
        // finish.
        InputMethodUtils.closeKeybord(edit_sort_sequence, this);
    }
}
