/*
 * A red-packet header showing the owner's avatar, a title built from the owner's nickname, and the
 * coins the viewer got. bind loads the avatar through ImageLoader from the URL that OssUploader
 * resolves, and builds the coin text with its last two characters enlarged.
 */
package com.obbetix.eim.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetix.eim.R;
import com.obbetix.eim.bean.MZRedPacket;
import com.obbetix.eim.bean.MZRedPacketUser;
import com.obbetix.eim.bean.MZUserBase;
import com.obbetix.eim.manager.ImageLoader;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.mzlibs.view.CircleImageView;

import java.text.MessageFormat;

public class RedPacketHeaderView extends LinearLayout {

  private CircleImageView avatar;
  private TextView nameText;
  private TextView coinText;

  public RedPacketHeaderView(Context context) {
    super(context);

    initViews(context);
  }

  private void initViews(Context context) {

    LayoutInflater.from(context).inflate(R.layout.layout_red_packet_header, this);
    avatar = (CircleImageView) findViewById(R.id.red_packet_owner_avatar);
    nameText = (TextView) findViewById(R.id.red_packet_owner_name);
    coinText = (TextView) findViewById(R.id.red_packet_self_get_coin);
  }

  public void bind(MZRedPacket redPacket, MZRedPacketUser loginOwner) {

    MZUserBase user = redPacket.getUser();
    String img = OssUploader.getAbsoluteUrl(user.getAvatar());
    ImageLoader.getInstance().displayImage(img, avatar);

    nameText.setText(MessageFormat.format("{0}的红包", user.getNickname()));

    // Shows 0 when no entry for the viewer is passed.
    String coin = (loginOwner != null ? loginOwner.getCoin() : 0) + " " + getContext().getString(R.string.mine_btn_coin);
    SpannableString coinValueSpan = new SpannableString(coin);
    // The 18 dip size covers only the last two characters. With an amount of 25 and a
    // two-character label, the text has length 5, so the span covers indices 3 to 5, which is just
    // the label.
    int startIndex = coin.length() - 2;
    coinValueSpan.setSpan(new AbsoluteSizeSpan(18, true), startIndex, coin.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // Appends instead of setting, so every bind call adds to whatever the label already shows.
    coinText.append(coinValueSpan);
  }
}
