/*
 * Shows the device's bound WeChat users in a grid and lets the user unbind all of them. The list
 * comes from a JSON string kept in preferences. When the activity is started with HasData set to
 * 1, it also asks the server for a fresh list, then caches it and swaps it into the adapter. Every
 * list passes through filterBoundFriends before display. Tapping the second cell shows a QR code
 * for binding. A long press on the title, or eraseAll, opens a confirmation that resets the
 * binding on the server and clears the local cache. onResume forces immersive fullscreen and
 * closes the screen when no network is available.
 */
package com.qi.wyt.wechatvideo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qi.minshi.R;
import com.qi.wyt.wechatvideo.adapter.FriendAdapter;
import com.qi.wyt.wechatvideo.net.HttpRequest;
import com.qi.wyt.wechatvideo.bean.TXFriendInfo;
import com.qi.wyt.wechatvideo.util.FileUtils;
import com.qi.wyt.wechatvideo.util.PrefsUtils;
import com.qi.wyt.wechatvideo.util.QrCodeUtil;
import com.qi.wyt.wechatvideo.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class BinderActivity extends Activity implements View.OnClickListener {

    private GridView friendGrid;
    private FriendAdapter friendAdapter;
    private TextView titleView;

    public BinderActivity() {
        // Callback message handler
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 8989:

                        loadAvatar(0);
                        break;

                    case 1004:
                        Intent intent = new Intent();
                        intent.setAction("com.qi.robot.sn");
                        sendBroadcast(intent);
                        break;

                    case 8981:
                        startTask();
                        new Thread(emptyTask).start();
                        statusView.setText("");
                        break;

                    case 8980:
                        stopTask();
                        new Thread(emptyTask).start();
                        statusView.setText("");
                        break;

                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        // Only the left title icon is handled here; it closes the screen.
        switch (view.getId()) {
            case R.id.icon_left:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binder);
        friendGrid = (GridView) findViewById(R.id.gridView_binderlist);
        initData();
        titleView = (TextView) findViewById(R.id.main_title);
        titleView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                BinderActivity.this.confirmUnbind();
                return false;
            }
        });

        friendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 1 is the second cell of the grid. Every other cell only shows a notice,
                // so the QR dialog opens from that one cell.
                if (i == 1) {
                    showQrDialog();
                } else {
                    showMessage("设备已经被绑定");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume because the system can clear these flags while the activity is
        // paused. The sticky immersive flag keeps the bars hidden after a swipe reveals them.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        // Check the network
        SystemUtils.log("onResume");
        if (!SystemUtils.isNetworkAvailable(this)) {
            showWifiWarning();
        }
    }

    public void btnShuoming(View v) {
        startActivity(new Intent(this, QiActivity.class));

    }

    private void initData() {
        final Gson gson = new Gson();
        Intent intent = getIntent();
        int hasData = intent.getIntExtra("HasData", 0);
        // Any value other than 1, including a missing extra that reads as 0, skips the server
        // request and shows only the cached list.
        if (hasData == 1) {
            Map<String, Object> formParam = new HashMap<String, Object>();
            formParam.put("service_type", "getgzhOpenID");
            formParam.put("sn", SystemUtils.getDeviceSerial());
            HttpRequest.sendRequest(null, "request_wechatvideocall", formParam, new HttpRequest.ResponseCallback<String>() {
                @Override
                public void onResponse(String response) {
                    SystemUtils.log(response);
                    // The raw response is stored in preferences and written to the hidden file
                    // before it is parsed, so the next start shows this list even without a
                    // network.
                    PrefsUtils.putString("WeChatBinderUser", response);
                    FileUtils.writeString(response, SystemUtils.hiddenDir + "/locallistWeChatBinder.json");
                    List<TXFriendInfo> gzhLists = gson.fromJson(response, new TypeToken<List<TXFriendInfo>>() {
                    }.getType());
                    // An empty server list means nothing is bound yet, so the user is sent to
                    // WechatActivity and this screen closes instead of showing an empty grid.
                    if (gzhLists.size() > 0) {
                        // This handler dereferences friendAdapter, which is assigned only after
                        // the request has been issued below.
                        friendAdapter.setFriends(filterBoundFriends(gzhLists));
                        friendAdapter.notifyDataSetChanged();
                    } else if (gzhLists.size() == 0) {
                        startActivity(new Intent(BinderActivity.this, WechatActivity.class));
                        finish();

                    }
                }

                @Override
                public void onError(String... message) {
                    SystemUtils.showToast(BinderActivity.this, "网络异常");
                }
            });
        }
        String wechatbinderuser = PrefsUtils.getString("WeChatBinderUser");
        // After unbindAll the stored value is an empty string, for which Gson returns null. That
        // null falls back to an empty list, so the grid starts blank instead of failing.
        List<TXFriendInfo> localList = gson.fromJson(wechatbinderuser, new TypeToken<List<TXFriendInfo>>() {
        }.getType());
        friendAdapter = new FriendAdapter(this, localList == null ? new ArrayList<TXFriendInfo>() : filterBoundFriends(localList));

        friendGrid.setAdapter(friendAdapter);

    }

    private void showQrDialog() {
        final Dialog dialog1 = new Dialog(this);
        dialog1.setContentView(R.layout.dialog_addqr);
        dialog1.setTitle("打开微信扫一扫绑定");
        // The QR content is whatever URL was last saved under qrUrl; the dialog shows a bitmap
        // generated from that string.
        String msg = PrefsUtils.getString("qrUrl");
        Bitmap qrBmp = QrCodeUtil.createQrCode(this, msg);
        ImageView myopenQrIMg = (ImageView) dialog1.findViewById(R.id.myopenQrIMg);
        myopenQrIMg.setImageBitmap(qrBmp);
        dialog1.show();
    }

    private void showWifiWarning() {
        // Closing this warning both dismisses it and finishes the activity, so the user cannot
        // stay on the screen without a network.
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.notwifi))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("关闭",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                finishWithDismiss();
                            }
                        }).show();
    }

    private void finishWithDismiss() {
        // Dismisses the activity's dialog field only when it holds a dialog, then closes the
        // screen.
        if (dialog != null) {
            dialog.dismiss();
        }
        finish();
    }

    Dialog dialog = null;
    Runnable emptyTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Keeps only entries whose host is exactly "1", in their original order. Hosts "1", "0", "1"
     * give a two-item list. An entry with a null host would throw here.
     */
    private List<TXFriendInfo> filterBoundFriends(List<TXFriendInfo> list) {
        List<TXFriendInfo> newlist = new ArrayList<TXFriendInfo>();
        for (TXFriendInfo friendWeChat : list) {
            if (friendWeChat.getHost().equals("1")) {
                newlist.add(friendWeChat);
            }
        }
        return newlist;
    }

    public void confirmUnbind() {
        // The positive button is labelled as the cancel choice and only closes the dialog. The
        // negative button runs unbindAll and closes the activity.
        new AlertDialog.Builder(this).setTitle("解除绑定")
                .setMessage("您确定要解绑所有用户吗？")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton("解除绑定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                unbindAll();
                BinderActivity.this.finish();
            }
        }).create().show();
    }

    private void unbindAll() {
        Map<String, Object> formParam = new HashMap<String, Object>();
        formParam.put("service_type", "reset");
        formParam.put("sn", SystemUtils.getDeviceSerial());
        // Both callbacks are empty, so the local data below is cleared whatever the server
        // answers.
        HttpRequest.sendRequest(null, "request_wechatvideocall", formParam, new HttpRequest.ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onError(String... message) {
            }
        });
        // The local reset happens in this order: firstStatus is set to "1", the cached file is
        // deleted, and the preference is emptied. Together these make the next initData start from
        // an empty list.
        PrefsUtils.putString("firstStatus", "1");
        try {
            // File.delete returns false when the file is absent; any exception is swallowed so the
            // preference is still cleared.
            new File(SystemUtils.hiddenDir + "/" + "locallistWeChatBinder.json").delete();
        } catch (Exception e) {
        }
        PrefsUtils.putString("WeChatBinderUser", "");
    }


    public void showMessage(String msg) {
        new AlertDialog.Builder(this).setTitle("温馨提示").setMessage(msg)
                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    public void eraseAll(View v) {
        // Shows the same confirmation and unbind flow as confirmUnbind.
        new AlertDialog.Builder(this).setTitle("解除绑定")
                .setMessage("您确定要解绑所有用户吗？")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton("解除绑定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                unbindAll();
                BinderActivity.this.finish();
            }
        }).create().show();
    }

    private void loadAvatar(int resid) {
        decodeAvatar(resid);
    }

    /**
     * Reads the cached image at hiddenDir plus "/" plus the id plus ".png", so id 42 reads 42.png.
     * Null is returned when the file is missing or cannot be decoded.
     */
    public Bitmap decodeAvatar(long userid) {
        // Decode the cached image stored for this id
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(SystemUtils.hiddenDir + "/" + userid + ".png");
        } catch (Exception e) {
            e.toString();
        }
        return bitmap;
    }


    private void startTask() {
    }

    private void stopTask() {
    }

    public void remoteBind(View v) {

    }

    public class NotifyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }

    }

    TextView statusView;

    public void uploadDeviceLog(View view) {
    }


}
