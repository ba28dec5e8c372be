/*
 * Base activity that the app's screens extend, with shared setup and helpers. onCreate fills
 * context, notificationManager and loadingDialog, so subclasses must call super.onCreate before
 * using them. onDestroy asks ApiClient to cancel work tied to this context before teardown. The
 * broadcast overrides route send, register and unregister through LocalBroadcastManager, so
 * broadcasts stay inside the app process. The remaining methods cover network checks, dialogs, the
 * keyboard, toasts and opening a chat room.
 */
package com.obbetix.eim.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.obbetix.eim.R;
import com.obbetix.eim.manager.ApiClient;
import com.obbetix.eim.view.dialog.GenericDialog;
import com.obbetix.photopicker.util.ClickUtils;
import com.obbetix.mzlibs.view.LoadingDialog;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Built from the runtime class, so each subclass logs under its own simple name.
	 */
	protected final String tag = getClass().getSimpleName();
	/**
	 * Stays null until onCreate runs, so the helpers that use it (showToast, isNetworkConnected,
	 * showNetworkErrorDialog) only work after super.onCreate.
	 */
	protected Context context = null;
	protected NotificationManager notificationManager;
	protected LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Created once per activity and shared with subclasses, which set a message and show or
		// dismiss it themselves.
		loadingDialog = new LoadingDialog(context, null);
	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy, so pending ApiClient work keyed to this context is
		// cancelled while the activity still exists.
		ApiClient.getInstance().cancel(getContext());
		super.onDestroy();
	}

	@Override
	public void sendBroadcast(Intent intent) {
		// Only receivers registered through the overridden registerReceiver below receive these
		// intents, because both sides use the same local manager.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// Local registration has no sticky-intent result, so callers of this override always get
		// null.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
		return null;
	}

	@Override
	public void unregisterReceiver(BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	/**
	 * The up/home button closes the screen and reports the item as handled; every other item is
	 * delegated to the superclass, and its result is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		if (ClickUtils.isFastDoubleClick()) {
		}
	}

	public LoadingDialog getLoadingDialog() {
		return loadingDialog;
	}


	/**
	 * Scans all networks and returns true at the first one in the CONNECTED state. Every false
	 * result also shows the network error dialog, whether the service is missing, the array is
	 * null or no network is connected. For example, with Wi-Fi disconnected and mobile connected,
	 * it returns true and shows no dialog.
	 */
	public boolean isNetworkConnected() {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			showNetworkErrorDialog();
		} else {
			NetworkInfo[] ni = cm.getAllNetworkInfo();
			if (ni != null) {
				for (int i = 0; i < ni.length; i++) {
					if (ni[i].getState() == NetworkInfo.State.CONNECTED) {
						result = true;
						break;
					}
				}
			}
			if (ni == null || !result) {
				showNetworkErrorDialog();
			}
		}
		return result;
	}

	/**
	 * The settings button closes the dialog and, on API levels above 10, opens the system wireless
	 * settings. The close button only dismisses the dialog.
	 */
	public void showNetworkErrorDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.prompt).setMessage(context.getString(R.string.check_connection))
				.setPositiveButton(R.string.menu_settings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						if (Build.VERSION.SDK_INT > 10) {
							Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent();
							ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
							intent.setComponent(comp);
							intent.setAction("android.intent.action.VIEW");
						}
					}
				}).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	public void hideKeyboard() {
		final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm == null)
			return;
		// The window token comes from the focused view, so nothing is hidden when no view has
		// focus. HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED open.
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public Context getContext() {
		return context;
	}

	public void showToast(String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns the shown dialog so the caller can dismiss it later; the listeners are passed to
	 * GenericDialog.configure unchanged.
	 */
	public Dialog showConfirmDialog(String title, String msg, String btOk,
									DialogInterface.OnClickListener ok, String btCancel,
									DialogInterface.OnClickListener cancel) {
		GenericDialog dialog = new GenericDialog(this);
		dialog.configure(title, msg, btOk, ok, btCancel, cancel);
		dialog.show();
		return dialog;
	}

	/**
	 * Opens RoomActivity with the room id, room name and conversation id under fixed extra keys,
	 * plus a fixed chat type value.
	 */
	public void startRoomActivity(String roomId, String conversationId, String roomName) {
		Intent intent = new Intent(getContext(), RoomActivity.class);
		intent.putExtra("extra_room_id", roomId);
		intent.putExtra("extra_nick_name", roomName);
		intent.putExtra("im_conversation_Id", conversationId);
		intent.putExtra("im_chatType", 2);
		startActivity(intent);
	}
}
