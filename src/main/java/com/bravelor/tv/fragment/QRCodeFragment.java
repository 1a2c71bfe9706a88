/*
 * Shows a QR code image that Glide loads from the "url" argument into the layout's image view.
 */
package com.bravelor.tv.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import cn.xptt.tv.R;

import com.bumptech.glide.Glide;

public class QRCodeFragment extends Fragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_qrcode,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        qrCodeView = view.findViewById(R.id.ivQrcode);
        // A null or empty url leaves the image view as the layout defines it. A missing arguments
        // bundle would throw here.
        String qrcode = getArguments().getString("url");
        if (!TextUtils.isEmpty(qrcode))
        {
         Glide.with(qrCodeView).load(Uri.parse(qrcode)).into(qrCodeView);
        }
    }

    private ImageView qrCodeView;
}
