/*
 * Tests the publish screen, TabPlayActivity. Text posts go straight to the stub server, while
 * photos and video are queued to UploadService. runUpload plays the system's part for that service
 * and checks the result end to end: its notification, the row in the upload database, and the
 * bytes the stub stored for each file. The helpers open the screen as a logged-in user, answer the
 * picker or camera, and write files of known content for the byte comparison.
 */
package org.ralravo.wow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.ralravo.wow.TestSupport.logIn;
import static org.ralravo.wow.TestSupport.waitFor;
import static org.ralravo.wow.TestSupport.waitForToast;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralravo.wow.UI.GridViewRadio;
import org.ralravo.wow.Upload.UploadService;
import org.ralravo.wow.Util.FileHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Data;
import stubserver.Publish;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TabPlayActivityTest {

	/** Logs in, opens the publish screen as the Play popup does, and waits for both grids. */
	private TabPlayActivity open(String type) {
		logIn("13800000004", "pass4444");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TabPlayActivity.class).putExtra("Type", type);
		TabPlayActivity a = TestSupport.start(i);
		// Each of the two containers receives a single GridViewRadio once its data arrives, and
		// grid() reads that child.
		waitFor(() -> ((LinearLayout) a.findViewById(R.id.ll_itemType)).getChildCount() == 1
				&& ((LinearLayout) a.findViewById(R.id.ll_Promotion)).getChildCount() == 1);
		return a;
	}

	private static GridViewRadio grid(Activity a, int id) {
		return (GridViewRadio) ((LinearLayout) a.findViewById(id)).getChildAt(0);
	}

	private static void save(Activity a) {
		// Idling after the click lets any toast posted by the save run before the test reads it.
		a.findViewById(R.id.btn_title_save).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Picks a file through the add button's dialog (item) and plays the picker's part; a camera answers with camera. */
	private static File add(Activity a, int item, File file, Intent camera) throws Exception {
		a.findViewById(R.id.ibAddPic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// Whichever dialog item starts ACTION_IMAGE_CAPTURE takes the camera branch: the bytes are
		// copied to the EXTRA_OUTPUT path, the given intent (null or empty) is returned, and the
		// written copy is the file that will be uploaded.
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(pick.getAction())) { // the camera writes where it is told
			Uri out = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			Files.write(new File(out.getPath()).toPath(), Files.readAllBytes(file.toPath()));
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, camera);
			return new File(out.getPath());
		}
		// The other branch answers as a gallery does, with the file's URI as the result data.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return file;
	}

	private static File file(String name, int size) throws Exception {
		// Each byte depends on its index and the name's length; for "p0.jpg", b[i] is the low byte
		// of i*7+6, so files whose names or sizes differ have different content and a mixup shows
		// in the byte comparison.
		byte[] b = new byte[size];
		for (int i = 0; i < size; i++)
			b[i] = (byte) (i * 7 + name.length());
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		Files.write(f.toPath(), b);
		return f;
	}

	/** Plays the system's part for the service the app started, then waits for the queue to finish. */
	public static Data.Clip runUpload(String desc, List<File> files) throws Exception {
		// The service is created and started by hand, with startId 7, and its notification is then
		// looked up under that same number 7.
		Intent si = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UploadService.ACTION_ADD_TO_UPLOAD, si.getAction());
		Robolectric.buildService(UploadService.class, si).create().startCommand(0, 7);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(7);
		assertEquals(R.layout.notify_process, n.contentView.getLayoutId());
		assertEquals(MainActivity_New.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName()); // a tap opens the app
		// String.valueOf turns a missing toast into "null", so the check does not throw before any
		// toast is shown.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("上传完成。"));
		assertEquals(0, shadowOf(nm).size());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(FileHelper.getUploadListDBFile(), null, SQLiteDatabase.OPEN_READONLY);
		// The row's title is stored as the description, a newline and the description again.
		try (Cursor q = db.rawQuery("select uploaded from tbUploadLibrary where title = ?", new String[] { desc + "\n" + desc })) {
			assertTrue(q.moveToFirst()); // queued in the upload database, marked done
			assertEquals(1, q.getInt(0));
		}
		db.close();
		// The newest clip is at index 0 of the stub's list, and its stored files are compared in
		// the order they were added.
		Data.Clip c = StubServer.data().clips.get(0);
		assertEquals(desc, c.text);
		List<String> stored = Publish.clipFiles(c.id);
		assertEquals(files.size(), stored.size());
		for (int i = 0; i < files.size(); i++) // the bytes arrived through the socket
			assertArrayEquals(Files.readAllBytes(files.get(i).toPath()), StubServer.data().files.get(stored.get(i)));
		return c;
	}

	/**
	 * Save checks the empty text first and the missing category second; choosing category 1 and
	 * promotion 0 publishes a kind 2 clip whose typeId matches the selected value.
	 */
	@Test
	public void publishTextNeedsContentAndCategory() {
		TabPlayActivity a = open("发表文字");
		assertEquals(View.GONE, a.findViewById(R.id.ll_add).getVisibility());
		save(a);
		assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.edtDesc)).setText("今天天气不错");
		save(a);
		assertEquals("请选择标签-分类!", ShadowToast.getTextOfLatestToast());

		GridViewRadio types = grid(a, R.id.ll_itemType);
		types.performItemClick(null, 1, 1);
		grid(a, R.id.ll_Promotion).performItemClick(null, 0, 0);
		save(a);
		waitForToast("发布文字成功");
		assertTrue(a.isFinishing());
		Data.Clip c = StubServer.data().clips.get(0);
		assertEquals("今天天气不错", c.title);
		assertEquals(2, c.kind);
		assertEquals(types.getSelectedValue(), String.valueOf(c.typeId));
	}

	/**
	 * Five files in total are added, four from the gallery and one from the camera, and the add
	 * button hides once there are five. Removing thumbnail 1 is mirrored by files.remove(1), so
	 * the expected list stays in the order the upload will use.
	 */
	@Test
	public void publishPhotosThroughTheUploadQueue() throws Exception {
		TabPlayActivity a = open("发表图片");
		save(a);
		assertEquals("请选择你要上传的文件", ShadowToast.getTextOfLatestToast());

		View addPic = a.findViewById(R.id.ibAddPic);
		LinearLayout llAdd = a.findViewById(R.id.ll_add);
		List<File> files = new ArrayList<File>();
		for (int i = 0; i < 4; i++) {
			files.add(add(a, 1, file("p" + i + ".jpg", 3000 + i), null)); // 从相册选择
		}
		files.add(add(a, 0, file("p4.jpg", 3004), new Intent())); // 拍照: this camera answers with an empty intent
		assertEquals(View.GONE, addPic.getVisibility()); // five at most
		llAdd.getChildAt(1).performClick(); // tap a thumbnail to remove it
		files.remove(1);
		assertEquals(View.VISIBLE, addPic.getVisibility());
		assertEquals(6, llAdd.getChildCount());
		files.add(add(a, 0, file("shot.jpg", 2000), null)); // 拍照: the camera's photo, turned upright, goes in as the fifth

		((EditText) a.findViewById(R.id.edtDesc)).setText("五张照片");
		grid(a, R.id.ll_itemType).performItemClick(null, 0, 0);
		save(a);
		assertEquals("已添加至上传队列!", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertEquals(1, runUpload("五张照片", files).kind);
	}

	/**
	 * A video takes a single file, so the add button hides after the first one; the published clip
	 * is kind 0.
	 */
	@Test
	public void publishVideoThroughTheUploadQueue() throws Exception {
		TabPlayActivity a = open("发表视频");
		File v = file("v.mp4", 70000);
		add(a, 1, v, null); // 从视频库选择
		assertEquals(View.GONE, a.findViewById(R.id.ibAddPic).getVisibility()); // one file

		((EditText) a.findViewById(R.id.edtDesc)).setText("一段视频");
		grid(a, R.id.ll_itemType).performItemClick(null, 0, 0);
		save(a);
		assertEquals("已添加至上传队列!", ShadowToast.getTextOfLatestToast());
		List<File> files = new ArrayList<File>();
		files.add(v);
		assertEquals(0, runUpload("一段视频", files).kind);
	}

	@Test
	public void uploadRefusedByTheServerEndsAsFailed() throws Exception {
		TabPlayActivity a = open("发表视频");
		add(a, 1, file("v.mp4", 5000), null);
		((EditText) a.findViewById(R.id.edtDesc)).setText("会话已过期");
		grid(a, R.id.ll_itemType).performItemClick(null, 0, 0);
		save(a);
		// The stub's handler for the upload address waits on a latch, so the test can see the
		// running task's single notification before the refusal arrives.
		StubServer.data().sessions.clear(); // the session ends before the queue runs: the upload address is refused
		// the refusal waits until the running task's notification has been seen, however quick the worker is
		StubServer s = StubServer.get();
		String key = "/BlogUploadFile_Client/GetUploadInfo.aspx";
		StubServer.Route refuse = s.route(key);
		CountDownLatch seen = new CountDownLatch(1);
		s.route(key, req -> {
			seen.await();
			refuse.handle(req);
		});
		// The finally block releases the latch and restores the original route, so a failed
		// assertion leaves no server thread waiting and no handler swapped for later tests.
		try {
			Intent si = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			Robolectric.buildService(UploadService.class, si).create().startCommand(0, 8);
			NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			assertEquals(1, shadowOf(nm).size());
			seen.countDown();
			waitFor(() -> shadowOf(nm).size() == 0); // the task ends and takes its notification away
			assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
		} finally {
			seen.countDown();
			s.route(key, refuse);
		}
	}
}
