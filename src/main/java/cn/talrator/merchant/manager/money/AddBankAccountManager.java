/*
 * Sends the requests that bind a withdrawal account: a bank card, or a WeChat account identified
 * by a code. Both requests carry the session and a password. The class also supports the
 * account-type picker by building its options, mapping between type index and label, and showing
 * and saving the chosen label. Indexes 0, 1 and 2 match the labels 银行卡, 微信 and 支付宝 in both
 * setAccountTextToView and getTypeByString. isEmtpyData checks the bank-card form before
 * addBankAccount is used.
 */
package cn.talrator.merchant.manager.money;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.talrator.merchant.http.HttpApi;
import cn.talrator.merchant.http.MyHttpClient;
import cn.talrator.merchant.utils.Preferences;
import cn.talrator.merchant.utils.StringUtils;
import cn.talrator.merchant.utils.ToastUtils;
import cn.talrator.merchant.view.PopouSelectBankAccountType;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class AddBankAccountManager {

    private Context context;

    public AddBankAccountManager(Context context) {
        this.context = context;
    }

    /**
     * 添加银行卡
     */
    public void addBankAccount(int acc_type,String owner_name,String acc_num,String params,String password,AsyncHttpResponseHandler hander){
        // Parameters map to server keys: owner_name to name, acc_num to acc, and acc_type sent as
        // an integer.
        RequestParams requestParams = new RequestParams();
        requestParams.put("session", Preferences.getPreferences().getSession());
        requestParams.put("acc_type",acc_type);
        requestParams.put("name",owner_name);
        requestParams.put("acc",acc_num);
        requestParams.put("params",params);
        requestParams.put("password",password);
        MyHttpClient.post(HttpApi.ADD_BANK_ACCOUNT,requestParams,hander);
    }


    /**
     * 添加绑定微信号
     */
    public void addWeChatAccount(String code,String password,AsyncHttpResponseHandler hander){
        RequestParams requestParams = new RequestParams();
        requestParams.put("session", Preferences.getPreferences().getSession());
        requestParams.put("code",code);
        requestParams.put("password",password);
        MyHttpClient.post(HttpApi.ADD_WECHAT_ACCOUNT,requestParams,hander);
    }


    /**
     * 设置银行的文字显示
     */
    public void setAccountTextToView(TextView textView,int index,String KEY,View line){
        // Index 0 shows the divider line and indexes 1 and 2 hide it; any other index changes
        // nothing. The label is also saved under KEY, so getTypeByString can turn it back into an
        // index later.
        switch (index){
            case 0 :
                textView.setText("银行卡");
                line.setVisibility(View.VISIBLE);
                Preferences.getPreferences().setString(KEY,"银行卡");
                break;
            case 1:
                textView.setText("微信");
                line.setVisibility(View.GONE);
                Preferences.getPreferences().setString(KEY,"微信");
                break;
            case 2:
                textView.setText("支付宝");
                line.setVisibility(View.GONE);
                Preferences.getPreferences().setString(KEY,"支付宝");
                break;
        }
    }

    /**
     * 获取银行卡数据
     */
    public List<PopouSelectBankAccountType.BankAccountSelectModel> getBankList(){
        // The loop runs for i = 0 and 1 only, so the list holds two options: 银行卡 with type 0 and
        // 微信 with type 1.
        List<PopouSelectBankAccountType.BankAccountSelectModel> list = new ArrayList<>();
        for(int i = 0 ; i < 2 ; i ++){
            PopouSelectBankAccountType.BankAccountSelectModel model = new PopouSelectBankAccountType.BankAccountSelectModel();
            model.type = i;
            switch (i){
                case 0 :
                    model.info = "银行卡";
                    break;
                case 1:
                    model.info = "微信";
                    break;
                case 2:
                    model.info = "支付宝";
                    break;
            }
            list.add(model);
        }
        return list;
    }

    public int getTypeByString(String string){
        // An unrecognised label falls through to 0, the same as 银行卡. A null string throws
        // NullPointerException, because Java's switch on a String dereferences it.
        int type = 0 ;
        switch (string) {
            case "银行卡":
                break;
            case "微信":
                type = 1;
                break;
            case "支付宝":
                type = 2;
                break;
        }
        return type;
    }

    /**
     * 检测是否有空数据
     */
    public boolean isEmtpyData(String name,String account,String bankName){
        // Returns true only when all checks pass. The name needs at least 2 characters, the card
        // number must pass StringUtils.checkBankCard, and the bank name must be non-empty. Only
        // the first failure is shown.
        boolean isIssue = false;
        if(StringUtils.isEmpty(name) || name.length() < 2 ){
            ToastUtils.makeTextShort("填写真实的姓名");
        }else if(!StringUtils.checkBankCard(account)){
            ToastUtils.makeTextShort("请输入正确的银行卡号");
        }else if(StringUtils.isEmpty(bankName)){
            ToastUtils.makeTextShort("请输入银行名称");
        }else {
            isIssue = true;
        }
        return isIssue;
    }


}
