/*
 * Shows the terms list fetched from the server by TOIHttpsAccount.requestProvision through a
 * ProvisionAdapter, and opens a row's HTML in WebViewActivity when it is tapped. The adapter
 * reports through two callbacks whether all items and whether the required items are checked.
 * Those callbacks recolour the two buttons, and the required one also sets mNext. clickAgree moves
 * on to CreateAccountActivity only while mNext is true.
 */
package com.mimera.scale.cn.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.mimera.scale.cn.R;
import com.mimera.scale.cn.data.Provision;
import com.mimera.scale.cn.network.TOIHttpResult;
import com.mimera.scale.cn.network.TOIHttpsAccount;
import com.mimera.scale.cn.network.TOIHttpsInterface;
import com.mimera.scale.cn.ui.TOIBaseActivity;
import com.mimera.scale.cn.ui.adapter.ProvisionAdapter;
import com.mimera.scale.cn.ui.setting.WebViewActivity;
import com.mimera.scale.cn.util.TOILog;
import com.mimera.scale.cn.util.ViewUtil;

import java.util.ArrayList;

public class ProvisionActivity extends TOIBaseActivity implements ProvisionAdapter.ProvisionAdapterListener,ProvisionAdapter.ProvisionRequiredAdapterListener {

    private Button mAllcheckBtn;
    private Button mNextBtn;

    private ListView mList;
    private ProvisionAdapter mProvisionAdapter;
    private ArrayList<Provision> mData;
    private String mAccessToken = "";
    private JsonArray checkProvision;
    private boolean mNext = false;

    /**
     * allcheck true greys out the "agree to all" button because nothing is left to check; false
     * highlights it again.
     */
    @Override
    public void checkboxListener(boolean allcheck) {
        TOILog.d("allcheck = " + allcheck);
        if (allcheck){
            mAllcheckBtn.setTextColor(getResources().getColor(R.color.font_bebebe));
            mAllcheckBtn.setBackgroundResource(R.drawable.shape_button_eaeaea);
        }else{
            mAllcheckBtn.setTextColor(getResources().getColor(R.color.font_313131));
            mAllcheckBtn.setBackgroundResource(R.drawable.shape_button_ffdc00);
        }
    }

    @Override
    public void checkboxListener_required(boolean requiredcheck) {

        // Only the required-items state decides mNext, so optional items may stay unchecked.
        if(requiredcheck){
            mNextBtn.setTextColor(getResources().getColor(R.color.font_313131));
            mNextBtn.setBackgroundResource(R.drawable.shape_button_ffdc00);
            mNext = true;
        }else{
            mNextBtn.setTextColor(getResources().getColor(R.color.font_bebebe));
            mNextBtn.setBackgroundResource(R.drawable.shape_button_eaeaea);
            mNext = false;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provision);

        // Without the extra, mAccessToken stays "".
        if(getIntent().hasExtra("ACCESS_TOKEN")){
            mAccessToken = getIntent().getStringExtra("ACCESS_TOKEN");
        }

        mList = findViewById(R.id.lv_list);
        mAllcheckBtn = findViewById(R.id.bt_allcheck);
        mNextBtn = findViewById(R.id.bt_next);

        mAllcheckBtn.setTextColor(getResources().getColor(R.color.font_313131));
        mAllcheckBtn.setBackgroundResource(R.drawable.shape_button_ffdc00);
        mNextBtn.setTextColor(getResources().getColor(R.color.font_bebebe));
        mNextBtn.setBackgroundResource(R.drawable.shape_button_eaeaea);
        setTitle(getString(R.string.provision_text1));
        new TOIHttpsAccount(this).requestProvision(new TOIHttpsInterface() {
            @Override
            public void onResult(boolean result, TOIHttpResult toiHttpResult) {
                if (result){
                    // Only an ArrayList result fills the list; any other data leaves mData and
                    // mProvisionAdapter null, so the list stays empty and clickAllAgree does
                    // nothing.
                    if(toiHttpResult.getData() instanceof  ArrayList) {
                        mData = (ArrayList<Provision>) toiHttpResult.getData();
                        mProvisionAdapter = new ProvisionAdapter(ProvisionActivity.this, R.layout.layout_provision_list, mData);
                        mList.setAdapter(mProvisionAdapter);
                        // 리스트뷰 자식 높이 구함
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ViewUtil.setListViewHeightBasedOnChildren(mList);
                            }
                        }, 100);

                        for(int i=0; i<mData.size();i++){
                            Provision provision = mData.get(i);
                            TOILog.d(TAG,provision.title);
                        }
                    }
                }else{
                    showMessageNetWork(toiHttpResult);
                }
            }
        });


        // Item Click Listener
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TOILog.d("result is " + ((TextView) parent.getChildAt(position).findViewById(R.id.tv_text1)).getText().toString());
                Intent intent = new Intent(ProvisionActivity.this, WebViewActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a WebViewActivity already in the back stack
                // instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("title",mData.get(position).title);
                intent.putExtra("html",mData.get(position).stringHtml);
                startActivity(intent);
            }
        });
    }

    /**
     * Back opens EnterActivity explicitly rather than relying on the back stack.
     */
    @Override
    public void clickBackButton(View view) {
        callActivity(this, EnterActivity.class);
        finish();
    }

    public void clickAgree(View view){
        if(mNext){
            callActivity(this, CreateAccountActivity.class);
            finish();
        }

    }

    public void clickAllAgree(View view){
        TOILog.d("");
        if(mProvisionAdapter != null){
            mProvisionAdapter.setAllCheck();
            // mNext is set here directly as well as through the required-items callback, so one
            // tap on "agree to all" is enough to allow clickAgree.
            mNext = true;
        }
    }

    private void serverCallSignUp(String accessToken){
        // A null or empty token returns without sending a request; on success the flow continues
        // to OwnerProfileRegisterActivity and this screen is finished.
        if (accessToken == null || accessToken.length() <= 0) {
            return;
        }

        new TOIHttpsAccount(this).requestSignUp(accessToken, checkProvision, new TOIHttpsInterface() {
            @Override
            public void onResult(boolean result, TOIHttpResult toiHttpResult) {
                if (result){
                    callActivity(ProvisionActivity.this, OwnerProfileRegisterActivity.class);
                    finish();
                }else{
                    showMessageNetWork(toiHttpResult);
                }
            }
        });

    }
}
