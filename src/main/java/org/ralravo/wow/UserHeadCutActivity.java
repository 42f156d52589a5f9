/*
 * Loads the picture from the path extra, downsized and turned upright, and shows it through one
 * Matrix. The first layout sets that matrix so the picture just covers the mask's circle, and
 * drags translate and pinches scale the same matrix. On sure, the square around the circle is
 * drawn with the matrix into a new bitmap, saved as a JPEG under the base path and uploaded. The
 * upload callback saves the user and returns the result. circle() reads the mask's size, so it is
 * valid only after layout, which is why the first fit is posted.
 */
package org.ralravo.wow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

import org.ralravo.wow.Lib.DialogTools;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.Lib.WoWApplication;
import org.ralravo.wow.Protocol.IProtocolUIUpdate;
import org.ralravo.wow.Protocol.ShaoXingInfo;
import org.ralravo.wow.Protocol.Bean.UploadHeadPicBean;
import org.ralravo.wow.Util.FileHelper;
import org.ralravo.wow.Util.FunCom;

/**
 * Head picture cutter. The picture at extra "LocalPicPath" lies under the DrawCircleView mask and
 * can be dragged and pinched; "sure" cuts the square around the circle, uploads it to the user's
 * upload-head address and returns RESULT_OK with "UserHeadCut"=1 once the server took it.
 */
public class UserHeadCutActivity extends Activity {
	private static final String TAG = "UserHeadCutActivity";

	ImageView srcPic = null;
	View shade = null;
	Bitmap mBitmap = null;
	Matrix mMatrix = new Matrix();
	/**
	 * Position of the previous touch event, which the next move turns into a drag offset.
	 */
	float lastX, lastY;
	ScaleGestureDetector scaleDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_head_cut);
		WoWApplication.getInstance().addActivity(this);

		String path = getIntent().getStringExtra("LocalPicPath");
		// A missing extra and an undecodable file both end in the toast and finish.
		mBitmap = path == null ? null : FunCom.rotateImage(path, FunCom.getExifOrientation(path));
		if (mBitmap == null) {
			Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
			finish();
			// The return stops setup, so no listener is attached to work on a null bitmap.
			return;
		}
		srcPic = (ImageView) findViewById(R.id.src_pic);
		shade = findViewById(R.id.dcv_shade);
		srcPic.setScaleType(ImageView.ScaleType.MATRIX);
		srcPic.setImageBitmap(mBitmap);
		// Posted because the mask has no size until layout; run at once, circle() would give
		// zeros.
		srcPic.post(new Runnable() {
			@Override
			public void run() {
				// Start with the picture covering the circle, centred on it.
				float[] c = circle();
				// The larger ratio makes the shorter side span the diameter. For a 1000x500
				// picture and radius 150, scale is max(0.3, 0.6) = 0.6, giving 600x300, which
				// covers the 300-pixel circle.
				float scale = Math.max(2 * c[2] / mBitmap.getWidth(), 2 * c[2] / mBitmap.getHeight());
				mMatrix.setScale(scale, scale);
				// Moves the scaled picture's centre onto the circle's centre.
				mMatrix.postTranslate(c[0] - mBitmap.getWidth() * scale / 2, c[1] - mBitmap.getHeight() * scale / 2);
				srcPic.setImageMatrix(mMatrix);
			}
		});
		scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Scaling about the pinch focus keeps the point under the fingers in place.
				mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				srcPic.setImageMatrix(mMatrix);
				return true;
			}
		});
		srcPic.setOnTouchListener(touch);
		findViewById(R.id.iv_top_goback).setOnClickListener(click);
		findViewById(R.id.iv_sure).setOnClickListener(click);
	}

	/** The mask's circle in view pixels, as DrawCircleView draws it: {cx, cy, radius}. */
	float[] circle() {
		// The radius is a third of the shorter side, so a 720x1280 mask gives centre (360, 640)
		// and radius 240.
		int w = Math.min(shade.getWidth(), shade.getHeight());
		return new float[] { shade.getWidth() / 2.0f, shade.getHeight() / 2.0f, w / 3.0f };
	}

	View.OnTouchListener touch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The detector sees every event first, so pinches are tracked even while moves are
			// handled below.
			scaleDetector.onTouchEvent(event);
			// Only one-finger moves drag, so a pinch does not also pan the picture.
			if (event.getPointerCount() == 1 && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				mMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				srcPic.setImageMatrix(mMatrix);
			}
			// Updated on every event, including down, so the first move of a new touch starts from
			// where the finger landed and not from where the last gesture ended.
			lastX = event.getX();
			lastY = event.getY();
			return true;
		}
	};

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.iv_top_goback) {
				setResult(RESULT_CANCELED);
				finish();
			} else {
				uploadHead();
			}
		}
	};

	/** Draws what lies under the circle's square into a new picture, saves it and uploads it. */
	void uploadHead() {
		float[] c = circle();
		// The output square is the circle's diameter in view pixels, so radius 240 gives a 480x480
		// head.
		int size = Math.round(2 * c[2]);
		Bitmap head = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(head);
		// White fills any part of the square the picture does not cover.
		canvas.drawColor(Color.WHITE);
		// Shifts view coordinates so the circle's bounding square starts at the bitmap's origin.
		// With centre (360, 640) and radius 240, the shift is (-120, -400).
		canvas.translate(c[2] - c[0], c[2] - c[1]);
		// Drawing with the ImageView's matrix reproduces what the user sees, and the filter flag
		// smooths the scaled pixels.
		canvas.drawBitmap(mBitmap, mMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		String path = new File(FileHelper.getBasePath(), "userhead_cut.jpg").getAbsolutePath();
		boolean saved = FunCom.saveBitmapTo(head, path);
		// The head bitmap is only needed for the file, so it is freed right after saving, whether
		// or not the save worked.
		head.recycle();
		if (!saved) {
			Toast.makeText(this, "保存头像失败", Toast.LENGTH_SHORT).show();
			return;
		}
		LogFile.d(TAG, "upload head " + path);
		// The dialog stays up until doOver dismisses it, on success or failure.
		DialogTools.showProcessDialog(this);
		new ShaoXingInfo(GlobalData.getUserInfo().getUploadHeadUrl()).uploadHeadPic(uploadCallback, path);
	}

	IProtocolUIUpdate uploadCallback = new IProtocolUIUpdate() {
		@Override
		public void doProcess(long cur, long total, Object obj) {
		}

		@Override
		public void doOver(Object rst) {
			DialogTools.dismissProcessDialog();
			UploadHeadPicBean bean = (UploadHeadPicBean) rst;
			// A null result, or one that did not succeed, shows the server's description if there
			// is one and leaves the screen open for another try.
			if (bean == null || !bean.isSuc()) {
				Toast.makeText(UserHeadCutActivity.this, "上传头像失败：" + (bean == null ? "" : bean.getDesc()), Toast.LENGTH_SHORT).show();
				return;
			}
			// The bean has put the new head address into the user; keep it.
			GlobalData.getUserInfo().save();
			Intent data = new Intent();
			data.putExtra("UserHeadCut", 1);
			setResult(RESULT_OK, data);
			finish();
		}
	};
}
