/*
 * Static helpers build two dialogs and two intents, and hand the results back through the small
 * callback interfaces instead of starting activities themselves. The caller therefore decides how
 * to launch and where the result comes back. Each dialog button that calls back dismisses its
 * dialog first. openCamera also makes sure the target directory exists and picks the output file,
 * passing back its path so the caller can read the photo later.
 */
package com.ixdetec.ibilin.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.photo.util.FileUtils;

import java.io.File;

/**
 * 常用的提示框:住户认证提示、选择相册/拍照,以及打开相册和相机的Intent
 */
public class DialogShowUtils {

	public interface CallbackVerify {
		void call();
	}

	public interface Callback {
		void callAlbum();

		void callCamera();
	}

	public interface CallbackAlbum {
		void openAlbum(Intent intent);
	}

	public interface CallbackCamera {
		void openCamera(Intent intent, String photoPath);
	}

	/**
	 * 未认证提示,点"去认证"时回调
	 */
	public static void VerifyDialogShow(Context context, final CallbackVerify callback) {
		final CustomDialog dialog = new CustomDialog(context, R.layout.dialog_util_verify, R.style.base_util_dialog);
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing before the callback means a callback that opens another screen leaves
				// no dialog behind.
				dialog.dismiss();
				callback.call();
			}
		});
		// Back and outside taps only close the dialog; neither calls back.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * 选择相册或拍照
	 */
	public static void ImageDialogShow(Context context, final Callback callback) {
		final CustomDialog dialog = new CustomDialog(context, R.layout.dialog_util_image, R.style.base_util_dialog);
		dialog.findViewById(R.id.btn_album).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callback.callAlbum();
			}
		});
		dialog.findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callback.callCamera();
			}
		});
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Outside taps, and back by Dialog's default, close the dialog without calling back.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 打开系统相册,结果的getData()为所选图片的Uri
	 */
	public static void openAlbum(Context context, CallbackAlbum callback) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		callback.openAlbum(intent);
	}

	/**
	 * 打开相机,照片保存在FileUtils.SDPATH下,路径随Intent一起回调
	 */
	public static void openCamera(Context context, CallbackCamera callback) {
		File dir = new File(FileUtils.SDPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The file is named after the current time in milliseconds, so each shot gets its own
		// name.
		File photo = new File(FileUtils.SDPATH, System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		callback.openCamera(intent, photo.getAbsolutePath());
	}
}
