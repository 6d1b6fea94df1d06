/*
 * The Builder puts the listener on a new dialog. The first row starts the system content picker
 * for image types, and onActivityResult copies the returned stream into a timestamped cache file,
 * then calls the listener and dismisses. Cancel only dismisses, and a failed copy shows a toast
 * and leaves the dialog open.
 */
package cn.rongcloud.im.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import cn.rongcloud.im.utils.ToastUtils;
import cn.rongcloud.im.utils.UiUtils;

/**
 * Bottom dialog that lets the user pick a picture with the system picker; the picked picture is
 * copied into the cache directory and handed to the listener as a file Uri.
 */
public class SelectPictureBottomDialog extends DialogFragment {
    public interface OnSelectPictureListener {
        void onSelectPicture(Uri uri);
    }

    /**
     * Matched in onActivityResult so that results of other requests reaching this fragment are
     * ignored.
     */
    private static final int REQUEST_PICK = 1;
    private OnSelectPictureListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(row("从相册选择", v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK)));
        root.addView(row("取消", v -> dismiss()));
        return root;
    }

    private TextView row(String text, View.OnClickListener onClick) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextSize(16);
        row.setGravity(Gravity.CENTER);
        row.setMinHeight(UiUtils.dip2Px(50f, getContext()));
        row.setOnClickListener(onClick);
        return row;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart, once the dialog window exists, so the dialog sits at the bottom at full
        // width.
        UiUtils.setBottomDialog(getDialog());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, another request code or an absent result intent leaves the dialog
        // untouched.
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // The millisecond timestamp keeps picks apart by name, and the .png suffix is fixed
        // whatever the picked format.
        File file = new File(requireContext().getCacheDir(), "picture_" + System.currentTimeMillis() + ".png");
        try (InputStream in = requireContext().getContentResolver().openInputStream(data.getData())) {
            // REPLACE_EXISTING makes a clash of names overwrite the older file instead of
            // throwing.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            ToastUtils.showToast("读取图片失败");
            return;
        }
        // The listener receives a file Uri of the cached copy, not the picker's content Uri.
        listener.onSelectPicture(Uri.fromFile(file));
        dismiss();
    }

    public static class Builder {
        private OnSelectPictureListener listener;

        public Builder setOnSelectPictureListener(OnSelectPictureListener listener) {
            this.listener = listener;
            return this;
        }

        public SelectPictureBottomDialog build() {
            SelectPictureBottomDialog dialog = new SelectPictureBottomDialog();
            dialog.listener = listener;
            return dialog;
        }
    }
}
