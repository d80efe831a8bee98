/*
 * Fills the detail screen from the RepairBean passed under "extra_bean_data", and finishes at once
 * if it is missing. Name, distance, car brand and service items are always set through format
 * strings. The phone line and the web detail page are filled only when their fields are non-empty.
 * The logo falls back to a bundled icon when Glide fails to load it.
 */
package com.lanvofen.android.ym.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.bumptech.glide.Glide;
import com.lanvofen.android.quavator.BaseActivity;
import com.lanvofen.android.ym.entity.RepairBean;
import com.lanvofen.android.ym.utils.Global;

/**
 * 修理厂详情: 显示传入的 RepairBean (名称、电话、距离、品牌、项目、图标与详情页)
 */
public class RepairShopDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_shop_detail);
        initTitleBar(R.string.repair_shop_detail_title);
        final RepairBean bean = (RepairBean) getIntent().getSerializableExtra("extra_bean_data");
        if (bean == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.shop_name_tv)).setText(bean.getPartnerName());
        ((TextView) findViewById(R.id.distance_tv)).setText(
                getString(R.string.repair_shop_distance, Global.getDistance(bean.getDistance())));
        ((TextView) findViewById(R.id.repair_carbrand_tv)).setText(getString(R.string.repair_car_brand, bean.getSerBrandName()));
        ((TextView) findViewById(R.id.repair_project_tv)).setText(getString(R.string.repair_project, bean.getSerItem()));
        // The number is underlined and made tappable only when it exists; otherwise the view keeps
        // what the layout gives it and has no click handler.
        TextView phoneTv = (TextView) findViewById(R.id.call_number_tv);
        if (!TextUtils.isEmpty(bean.getTelephone())) {
            phoneTv.setText(getString(R.string.repair_shop_phone, bean.getTelephone()));
            phoneTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            phoneTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call, so "tel:12345" just waits for the user.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bean.getTelephone()));
                    startActivity(intent);
                }
            });
        }
        Glide.with(this).load(bean.getLogoPath()).error(R.drawable.icon_detail_xckx)
                .into((ImageView) findViewById(R.id.shop_logo_iv));
        // The WebView keeps its layout visibility unless a detail address is present, so an empty
        // address never starts a load.
        if (!TextUtils.isEmpty(bean.getDetailurl())) {
            WebView web = (WebView) findViewById(R.id.shop_detail_web);
            web.setVisibility(View.VISIBLE);
            web.loadUrl(bean.getDetailurl());
        }
    }
}
