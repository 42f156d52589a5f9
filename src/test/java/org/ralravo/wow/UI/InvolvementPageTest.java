package org.ralravo.wow.UI;

import static org.junit.Assert.assertEquals;
import static org.ralravo.wow.TestSupport.logIn;
import static org.ralravo.wow.TestSupport.waitFor;
import static org.ralravo.wow.TestSupport.waitForToast;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralravo.wow.R;
import org.ralravo.wow.TabPlayActivityTest;
import org.ralravo.wow.TestSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Data;
import stubserver.StubServer;

/** The page hosted by the README's example host; native graphics decode and draw the picked photos as a device does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InvolvementPageTest {

	/** The README's example host: shows the page and passes the camera's and gallery's answers on to it. */
	public static class Host extends Activity {
		InvolvementPage page;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			page = new InvolvementPage(this);
			setContentView(page);
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			page.onActivityResultEvent.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** The system's media store as far as the gallery's answer goes: an image's row gives its file as _data. */
	public static class Media extends TestSupport.QueryProvider {
		static final List<File> images = new ArrayList<File>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			c.addRow(new Object[] { images.get(Integer.parseInt(uri.getLastPathSegment())).getPath() });
			return c;
		}
	}

	/** Starts the host as the system would and picks the publish type in the page's first dialog. */
	private static Host host(int type) {
		logIn("13800000004", "pass4444");
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		ListView types = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_list);
		types.performItemClick(null, type, type);
		waitFor(() -> ((LinearLayout) host.page.findViewById(R.id.ll_itemType)).getChildCount() == 1);
		return host;
	}

	private static void publish(InvolvementPage page, String desc) {
		((EditText) page.findViewById(R.id.edtDesc)).setText(desc);
		((GridViewRadio) ((LinearLayout) page.findViewById(R.id.ll_itemType)).getChildAt(0)).performItemClick(null, 0, 0);
		page.findViewById(R.id.btn_title_save).performClick();
	}

	@Test
	public void hostedPagePublishesPhotosTakenAndPickedFromTheGallery() throws Exception {
		Host host = host(InvolvementPage.PLAY_TYPE_PHOTO);
		Intent camera = shadowOf(host).getNextStartedActivityForResult().intent; // the photo type opens the camera at once
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		List<File> files = new ArrayList<File>();
		files.add(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		int[] colours = { Color.GREEN, Color.RED, Color.BLUE, Color.WHITE, Color.BLACK };
		jpeg(files.get(0), colours[0]); // the camera writes where it is told, and answers with an empty intent
		shadowOf(host).receiveResult(camera, Activity.RESULT_OK, new Intent());

		Robolectric.buildContentProvider(Media.class).create("media");
		Media.images.clear();
		for (int i = 0; i < 4; i++) { // each from the gallery
			File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery" + i + ".jpg");
			jpeg(f, colours[i + 1]);
			Media.images.add(f);
			files.add(f);
			pick(host, i);
		}
		waitFor(() -> true);

		LinearLayout llAdd = host.page.findViewById(R.id.ll_add);
		for (int i = 0; i < colours.length; i++) { // the thumbnails show the photos, and draw
			ImageButton thumb = (ImageButton) llAdd.getChildAt(i);
			thumb.draw(new Canvas(Bitmap.createBitmap(thumb.getWidth(), thumb.getHeight(), Bitmap.Config.ARGB_8888)));
			Bitmap shown = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
			assertEquals(colours[i], shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) | 0xFF000000);
		}

		assertEquals(View.GONE, host.page.findViewById(R.id.ibAddPic).getVisibility()); // five at most
		publish(host.page, "拍的和相册里的");
		assertEquals("已添加至上传队列!", ShadowToast.getTextOfLatestToast());
		assertEquals(2, llAdd.getChildCount()); // the form is reset: no thumbnails, the add button (shown again) and tip box stay
		assertEquals(View.VISIBLE, host.page.findViewById(R.id.ibAddPic).getVisibility());
		TabPlayActivityTest.runUpload("拍的和相册里的", files); // one post with all five files

		pick(host, 0); // the next photo goes in front of the add button again, and a tap takes it away
		assertEquals(R.id.ibAddPic, llAdd.getChildAt(1).getId());
		llAdd.getChildAt(0).performClick();
		assertEquals(2, llAdd.getChildCount());
	}

	/** Picks the gallery's image i through the add button, answered as the system does: a media store URI. */
	private static void pick(Host host, int i) {
		host.page.findViewById(R.id.ibAddPic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 从相册选择
		Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/" + i)));
	}

	private static void jpeg(File f, int colour) throws Exception {
		Bitmap b = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	@Test
	public void hostedPageAsksTheCameraForAtMost45Seconds() {
		Host host = host(InvolvementPage.PLAY_TYPE_VIDEO);
		Intent camera = shadowOf(host).getNextStartedActivityForResult().intent; // the video type opens the camera at once
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
		assertEquals(45, camera.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0)); // seconds
	}

	@Test
	public void hostedPagePublishesText() {
		Host host = host(InvolvementPage.PLAY_TYPE_TEXT);
		assertEquals("发布文字", ((TextView) host.page.findViewById(R.id.txt_title)).getText().toString());
		publish(host.page, "旧页面发的字");
		waitForToast("发布文字成功");

		Data.Clip c = StubServer.data().clips.get(0);
		assertEquals("旧页面发的字", c.title);
		assertEquals("", ((EditText) host.page.findViewById(R.id.edtDesc)).getText().toString());
	}
}
