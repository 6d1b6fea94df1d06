package cn.rongcloud.im.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import cn.rongcloud.im.utils.UiUtils;

/** Shows a QR code of the extra "target_id" (the signed-in user's own, "qrcode_display" PRIVATE). */
public class QrCodeDisplayActivity extends TitleBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView ivQrCode = new ImageView(this);
        ivQrCode.setImageBitmap(createQrCode(getIntent().getStringExtra("target_id"), UiUtils.dip2Px(240f, this)));
        setContentView(ivQrCode);
        getTitleBar().setTitle("我的二维码");
    }

    private static Bitmap createQrCode(String content, int size) {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }
}
