package com.mimera.scale.cn.ui.pairing;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.mimera.scale.cn.R;
import com.mimera.scale.cn.control.TOIDialog;
import com.mimera.scale.cn.control.TOIPopUpDialog;
import com.mimera.scale.cn.control.TOIUnderLineEditText;
import com.mimera.scale.cn.control.TOIUnderLineTextView;
import com.mimera.scale.cn.data.TOIWifiInfo;
import com.mimera.scale.cn.ui.TOIBaseActivity;
import com.mimera.scale.cn.ui.pairing.adapter.WifiListAdapter;
import com.mimera.scale.cn.util.TOILog;

import java.util.ArrayList;
import java.util.HashMap;

// WIFI 리스트 화면

public class PairingWifiListSelectActivity extends TOIBaseActivity 
{
    // 멤버변수.
    // 컨트롤
	private Button         mBtnClose;
	private TOIUnderLineEditText mPasswordTOIUnderLineEditText; //passwordTOIUnderLineTextView
	private TOIUnderLineTextView mWifiTOIUnderLineTextView; //wifiTOIUnderLineTextView


    private WifiListAdapter mWifiListAdapter;   // WiFi 검색 리스트

    // Worker
	private final int REQUEST_LOCATION_PERMISSION_CODE = 1001;
    private final int REQUEST_ACTIVITY_SETTING_LOCATION_RESULT_CODE = 1002;

	private PairingUtil         mPairingUtil = null;
	private TOIDialog mTOIDialog = null; //선택 없는 Dialog(기본)
	private TOIPopUpDialog mTOIPopUpDialog = null;
	private TOIWifiInfo mSelectWifiInfo = null;
    private TOIWifiInfo mReconnectWifiInfo = null;

    private boolean mIsRegisterReceiver = false; // 리시버 등록 여부


    // 1. 초기화
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

		TOILog.setLog(TOILog.LOG_LEVEL_DEBUG);
        setContentView(R.layout.activity_pairing_wifi_list_select);

        setStatusBarColor(R.color.c_white);

        mBtnClose = findViewById(R.id.bt_close);
		mPairingUtil = new PairingUtil(this);
		mPasswordTOIUnderLineEditText = findViewById(R.id.passwordTOIUnderLineTextView);
		mPasswordTOIUnderLineEditText.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mPasswordTOIUnderLineEditText.showClearButton();

		mWifiTOIUnderLineTextView = findViewById(R.id.wifiTOIUnderLineTextView);
		mWifiTOIUnderLineTextView.setClickListener(new TOIUnderLineTextView.ClickListener() //WIFI List 보여주기
		{
			@Override
			public void clickTOIUnderLineTextView()
			{
				showWIFIList();
			}
		});
		mWifiTOIUnderLineTextView.requestFocus();

		initStartScan(true); //GPS 체크 후 wifi scan 실행하기
    }

    // 2. 이벤트 처리 함수

	// Frequency를 WIFI 채널로 변경한다.
	// 2412 는 1채널이고, 이후로는 5MHz 마다 1씩 증가한다.
	// 2484 는 14채널이다.
	// 5170 ~ 5825 는 5170 을 34채널로 하여 5MHz 마다 1씩 증가한다.
	// 그 외에는 -1 을 돌려준다.
	public static int convertFrequencyToChannel(int freq)
	{
		if (freq >= 2412 && freq <= 2484)
		{
			if(freq == 2484)
			{
				// 2484 is not on the 5 MHz grid, so the +1 is dropped here to land on 14 rather
				// than 15.
				return (freq - 2412) / 5;
			}
			else
			{
				return (freq - 2412) / 5 + 1;
			}
		}

		if (freq >= 5170 && freq <= 5825)
		{
			return (freq - 5170)/5 + 34;
		}

		// Callers that keep channels below 15 check for this -1 as well.
		return -1;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == REQUEST_LOCATION_PERMISSION_CODE)
		{
			// Passing false only checks the result, so a denial leads back instead of asking again
			// in a loop.
			initStartScan(false); //권한을 다시 요청하지 않고 확인만 한다.
		}
	}


	private void showWIFIList()
	{
		if(mPairingUtil.isWifiEnable())
		{
			showPopupList();
		}
		else
		{
			if(mTOIDialog  == null)
			{
				mTOIDialog = new TOIDialog(this, getString(R.string.pairing_wifi_connect_warning), null);
			}
			mTOIDialog.show();
		}
	}

	/**
	 * With requestPermission true a missing permission triggers the system request, and with false
	 * it leaves the screen. Scanning starts only when both location permissions are granted and
	 * location is on.
	 */
	private void initStartScan(boolean requestPermission)
	{
		// 퍼미션 체크한다. ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{
			// With location off, only the settings prompt is shown and no receiver is registered
			// or scan started until the return from the settings screen.
			if (!mPairingUtil.isGPSEnable()) //권한은 있는데 GPS Setting이 off된 경우
			{
				// 위치 설정으로 이동할거냐고 물어본다.
				new TOIDialog(this, "위치정보가 켜져 있어야 합니다." + "\n" + "설정 화면으로 이동하시겠습니까?", getResources().getString(R.string.ok_button), getResources().getString(R.string.cancel_button), new TOIDialog.DialogListener()
				{
					@Override
					public void clickDialogListener(boolean isCancel)
					{
						if(!isCancel)
						{
							// 위치 설정 화면으로 이동하도록 처리한다.
							Intent intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
							startActivityForResult( intent, REQUEST_ACTIVITY_SETTING_LOCATION_RESULT_CODE ); // onActivityResult scans on return
						}
					}
				}).show();
			}
			else
			{
				// The flag is set so onDestroy unregisters only a receiver this screen registered.
				mIsRegisterReceiver = true;
				mPairingUtil.registerReceiver(); // 외부에서 리시버 등록을 한다.
				// scan 시작한다.
				mPairingUtil.getWifiManager().startScan();

				//연결된 ssid가 보여야한다면 얘를 참조해서 보여주면된다.
				mReconnectWifiInfo = mPairingUtil.getCurrentWifi();
				// When a current network is found, it is shown as the default choice and reused by
				// clickWIFIConnect if nothing else is picked.
				if(mReconnectWifiInfo != null)
				{
					mWifiTOIUnderLineTextView.getTextView().setText(mReconnectWifiInfo.getSSID());
				}
			}
		}
		else
		{
			if(requestPermission == true)
			{
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION_CODE);
			}
			else
			{
				//권한이 없는 경우 이전 화면으로 돌아간다.
				clickBackButton(mBtnClose);
			}
		}
	}

	private void showPopupList()
	{
		// A copy is taken so later scan updates do not change the list while it is filtered.
		ArrayList<ScanResult> scanResultArrayList = new ArrayList<>(mPairingUtil.getScanResultList());
		if(scanResultArrayList.size() > 0) //WIFI 정보가 있다면?
		{
			// 필요없는 ssid를 -> 이름이  kakaofriends 체크한다.
			// 같은 ssid의 경우 하나만 보여준다.
			// 5G채널(14채널까지는 2.4G, 이후로는 5G)은 보여주지 않는다.
			HashMap<String, TOIWifiInfo> newList = new HashMap<>();
			for (int i = 0; i < scanResultArrayList.size(); i++)
			{
				ScanResult scanResult = scanResultArrayList.get(i);
				// A scan result is kept only with a non-empty SSID not seen before, not starting
				// with kakaofriends in any case, and with a channel from 1 to 14.
				if(scanResult.SSID != null && scanResult.SSID.length() > 0 && newList.containsKey(scanResult.SSID) == false
						&& scanResult.SSID.toLowerCase().startsWith("kakaofriends") == false //SSID가 kakaofriends로 시작하는 WIFI는 보여주지않는다.
						&& convertFrequencyToChannel(scanResult.frequency) != -1
						&& convertFrequencyToChannel(scanResult.frequency) < 15) //2G만 보여준다.
				{
					newList.put(scanResult.SSID, new TOIWifiInfo(scanResult)); //WIFI Receive 목록중 SSID가 중복되면 처음 것만 남긴다
				}
			}

			// HashMap values have no defined order, so the popup order need not match scan order.
			ArrayList<TOIWifiInfo> wifiInfoArrayList = new ArrayList<TOIWifiInfo>(newList.values());//HashMap을 ArrayList로 바꾸어준다.
			mWifiListAdapter = new WifiListAdapter(getBaseContext(), R.layout.layout_wifi_list, wifiInfoArrayList);
			if(mReconnectWifiInfo != null)
			{
				mWifiListAdapter.setSelectWifi(mReconnectWifiInfo); //이전에 사용한 WIFI가 있다면 -> SSID 뒤에 체크표시 해주기
			}
			mTOIPopUpDialog = new TOIPopUpDialog(this, TOIPopUpDialog.WIFI);
			mTOIPopUpDialog.setTitle(getResources().getString(R.string.pairing_list_WIFI_title));
			mTOIPopUpDialog.setAdapter(mWifiListAdapter);
			mTOIPopUpDialog.setOnItemSelectedListener(new TOIPopUpDialog.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(int position, String selectedItem) 
				{
					// A position of -1 marks the end of the selection, and the chosen item is read
					// back from the adapter.
					if(position == -1)
					{
						mWifiListAdapter = (WifiListAdapter)mTOIPopUpDialog.getAdapter();
						mSelectWifiInfo = mWifiListAdapter.getSelectedItem(); //SSID 선택이 완료되면 등록한다.
						if(mSelectWifiInfo != null)
						{
							TOILog.d("mTOIWifiInfo = " + new Gson().toJson(mSelectWifiInfo));
							mWifiTOIUnderLineTextView.getTextView().setText(mSelectWifiInfo.getSSID());
						}
						else
						{
							TOILog.d("mTOIWifiInfo == null ");
						}
					}
				}
			});
			// The popup is only shown when not already on screen, and the keyboard is hidden first
			// so it does not cover the list.
			if(mTOIPopUpDialog.isShowing() == false)
			{
				hideKeyBoard(); //표시되어 있다면 숨겨준다.
				mTOIPopUpDialog.show();
			}
		}
		else
		{
			// An empty scan result shows nothing, and the user has to tap again after the scan
			// finishes.
			TOILog.d("scanResultArrayList.size()  == 0 ");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == REQUEST_ACTIVITY_SETTING_LOCATION_RESULT_CODE)
		{
			initStartScan(true); //Receiver 등록하고 페이지 넘어가기
		}
	}

	public void clickWIFIConnect(View view) //toi 연결 페이지로 이동한다.
	{
		//WIFI 선택 /비번 입력 했다면, 다음 페이지로 이동한다.
		String password = mPasswordTOIUnderLineEditText.getEditText().getText().toString(); //passwordTOIUnderLineTextView
		// A choice made in the popup takes priority over the network that was connected when the
		// screen opened.
		if(mSelectWifiInfo == null)
		{
			mSelectWifiInfo = mReconnectWifiInfo; //만약 사용자가 설정한 SSID가 없다면, 이전 접속기록이 있는 SSID를 쓰도록 한다.
		}

		if(mSelectWifiInfo != null)
		{
			Intent intent = makeIntent(this, PairingTOIListSelectActivity.class);
			// The password is attached to the selected info just before it is passed on, so an
			// empty field is sent as an empty password.
			mSelectWifiInfo.setPassword(password); //password 셋팅하기
			intent.putExtra("SelectTOIWifiInfo", mSelectWifiInfo); //선택한 WIFI 넘기기 -> 후에 재등록
			intent.putExtra("ReconnectWifiInfo", mReconnectWifiInfo); //연결되어 있었던 WIFI 정보 넘기기 -> 후에 재등록
			// 비밀번호가 로그에 남지 않도록 SSID만 출력한다.
			TOILog.d("mReconnectWifiInfo = " + (mReconnectWifiInfo != null ? mReconnectWifiInfo.getSSID() : null));
			startActivity(intent);
			// finish removes this screen so back from the next one does not return here.
			finish();
		}
		else
		{
			//WIFI 정보를 먼저 선택하라고 Snackbar를 보여준다.
			Snackbar.make(view, getString(R.string.pairing_toi_list_nowifi), Snackbar.LENGTH_SHORT).show();
		}
	}



    // 5. 기타 함수
    @Override
	public void clickBackButton(View view)
	{
		super.clickBackButton(view);
		// Going back always opens the ready screen after the base handling.
		callActivity(this, PairingReadyActivity.class);
	}

    @Override
    protected void onDestroy()
    {
		if(mIsRegisterReceiver)
		{
			mPairingUtil.unregisterReceiver();
			mIsRegisterReceiver = false;
		}
        super.onDestroy();
    }

}
