/*
 * Confirms a web login that was started by scanning a QR code. onCreate keeps the scanned text
 * from the intent. The login button shows the loading dialog and sends scanLogin with that text;
 * success and failure both dismiss the dialog and close the screen, and failure first shows the
 * server's message. The cancel and back buttons close the screen without sending any request.
 */
package com.obbetix.eim.activity;

import android.os.Bundle;
import android.view.View;

import com.obbetix.eim.R;
import com.obbetix.eim.apis.MyCallback;
import com.obbetix.eim.manager.ApiRequests;
import com.obbetix.mzlibs.util.ToastUtil;
import com.obbetix.mzlibs.view.HeaderLayoutNew;

public class WebAuthLoginActivity extends BaseActivity implements View.OnClickListener {
	private HeaderLayoutNew header;

	/**
	 * Null when the intent has no extra_QR_TEXT; it is passed to scanLogin unchanged.
	 */
	private String qrText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_auth_login);
		qrText = getIntent().getStringExtra("extra_QR_TEXT");
		bindViews();
		bindListeners();
	}

	private void bindListeners() {
		findViewById(R.id.tv_login).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		header.setOnBackClickListener(new HeaderLayoutNew.OnBackClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void bindViews() {
		header = (HeaderLayoutNew) findViewById(R.id.web_login_header);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_login:
				loadingDialog.withMessage("正在授权网页登录...").show();
				// A touch outside the dialog cannot dismiss it, so it stays up until the request
				// answers.
				loadingDialog.setCanceledOnTouchOutside(false);
				ApiRequests.scanLogin(getContext(), qrText, new MyCallback<String>() {
					@Override
					public void onSuccess(String result) {
						handleLoginSuccess(result);
					}

					public void handleLoginSuccess(String s) {
						loadingDialog.dismiss();
						finish();
					}

					@Override
					public void onFailure(int code, String message) {
						ToastUtil.show(getContext(), message);
						loadingDialog.dismiss();
						finish();
					}
				});
				break;
			case R.id.tv_cancel:
				finish();
				break;
			default:
				break;
		}
	}
}
