/*
 * Tests QuickReportFragment inside a bare FragmentActivity under Robolectric. It covers pictures
 * from the camera and from ImageMultiSelectActivity reaching the gallery, copies made in
 * iliad/quickreportfile and sent with the text, and that folder being removed with the fragment.
 * In offline mode it covers a record saved as a LocalDataEntity, restored from its "data" argument
 * and updated in place. Results of started activities are fed back by hand with receiveResult.
 */
package com.ralmelio.iliad.newstandard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;
import com.ralmelio.iliad.newstandard.actitvity.ImageMultiSelectActivity;
import com.ralmelio.iliad.newstandard.actitvity.ImageMultiSelectActivity.WrappedItem;
import com.ralmelio.iliad.newstandard.application.BaseApplication;
import com.ralmelio.iliad.newstandard.database.DBFactory;
import com.ralmelio.iliad.newstandard.entity.DetailEntity;
import com.ralmelio.iliad.newstandard.entity.define.LinkDefine;
import com.ralmelio.iliad.newstandard.fragment.QuickReportFragment;
import com.ralmelio.iliad.newstandard.localsave.LocalDataEntity;
import com.ralmelio.iliad.newstandard.ui.wrapper.GalleryWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Both shadows replace the framework calls for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { QuickReportFragmentTest.ScanningShadow.class, QuickReportFragmentTest.MediaStoreShadow.class })
public class QuickReportFragmentTest extends ServerTestSupport {
	/** Robolectric's shadow never ends scans; an empty image fails to scan. */
	@Implements(MediaScannerConnection.class)
	public static class ScanningShadow {
		@Implementation
		protected static void scanFile(Context context, String[] paths, String[] types,
				MediaScannerConnection.OnScanCompletedListener listener) {
			// Answers at once on the calling thread; the Uri's id 7 matches the first row of the
			// media cursor in picturesAreAddedSentAndDeletedOnDetach.
			listener.onScanCompleted(paths[0],
					new File(paths[0]).length() > 0 ? Uri.parse("content://media/external/images/media/7") : null);
		}
	}

	/** Starting the camera converts file Uris through the media store. */
	@Implements(MediaStore.class)
	public static class MediaStoreShadow {
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			// Keeps the plain file Uri, so the test can read EXTRA_OUTPUT as a file path and write
			// the photo there.
			return Uri.fromFile(file);
		}
	}

	// Set by open() and read by click(); each open() makes a new activity.
	private FragmentActivity activity;

	private QuickReportFragment open(Bundle args) {
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		QuickReportFragment fragment = new QuickReportFragment();
		fragment.setArguments(args);
		// commitNow adds the fragment at once, so its views exist when open() returns.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment;
	}

	private Intent click(int button) {
		activity.findViewById(button).performClick();
		// Pops the next intent the fragment started for a result, so each call takes one started
		// activity.
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	private static WrappedItem picture(File file) throws Exception {
		// Writes the file's own name as its bytes, so the file is not empty, it scans, and a copy
		// can be checked by its content.
		Files.write(file.toPath(), file.getName().getBytes());
		WrappedItem item = new WrappedItem();
		item.path = file.getAbsolutePath();
		return item;
	}

	/** The form as ViewDialogFragment opens it: with its detail, whose link submits it. */
	private static Bundle withDetail() {
		LinkDefine link = new LinkDefine();
		link.url = "~/Mobile/QuickReport/Submit";
		link.method = "POST";
		DetailEntity detail = new DetailEntity();
		detail.links = Collections.singletonList(link);
		Bundle args = new Bundle();
		args.putParcelable("entity", detail);
		return args;
	}

	private static void submit(QuickReportFragment fragment) {
		ViewGroup form = (ViewGroup) fragment.getView();
		// The submit button is taken to be the last child of the fragment's root view.
		form.getChildAt(form.getChildCount() - 1).performClick();
	}

	@Test
	public void picturesAreAddedSentAndDeletedOnDetach() throws Exception {
		QuickReportFragment fragment = open(withDetail());
		GalleryWrapper gallery = (GalleryWrapper) activity.findViewById(R.id.gallery);
		Intent camera = click(R.id.from_camera);
		// Nothing is written by a camera here, so the test writes the photo at the fragment's
		// EXTRA_OUTPUT path itself.
		WrappedItem photo = picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// Camera results carry no data; the fragment must find the photo at the path it gave.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> gallery.getCount() == 1);
		// There is one picture, so the value is its path with no comma.
		assertEquals(photo.path, gallery.getValue());

		// the device's media store holds the photo and a.jpg; both are picked
		MatrixCursor images = new MatrixCursor(new String[] { "_id", "_data", "_display_name", "mime_type" });
		images.addRow(new Object[] { 7, photo.path, "photo.jpg", "image/jpeg" });
		images.addRow(new Object[] { 8, picture(new File(app.getCacheDir(), "a.jpg")).path, "a.jpg", "image/jpeg" });
		// Any query to the "media" authority gets both rows, whatever its Uri or selection.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return images; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		Intent pick = click(R.id.from_gallery);
		ImageMultiSelectActivity picker = Robolectric.buildActivity(ImageMultiSelectActivity.class, pick).setup().get();
		ListView list = picker.findViewById(R.id.image_list);
		// Both rows are checked, including the photo already in the gallery.
		list.setItemChecked(0, true);
		list.setItemChecked(1, true);
		picker.findViewById(R.id.image_ok).performClick();
		// The picker's result Intent is handed to the fragment's activity as the answer to the
		// pick.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		File folder = new File(Environment.getExternalStorageDirectory(), "iliad/quickreportfile");
		// the copy's thread leaves the gallery's list to the UI thread
		String[] copies = null;
		// Polls up to 500 times, 10 ms apart, about 5 s in all, until a copy appears in the
		// .filepath folder.
		for (int i = 0; i < 500 && (copies == null || copies.length == 0); i++, Thread.sleep(10)) {
			copies = new File(folder, ".filepath").list();
		}
		Thread.sleep(200);
		// Checked 200 ms after the copy exists, before the UI thread has run.
		assertEquals(1, gallery.getAdapter().getCount());
		// Two, not three: the photo picked again is not added twice, and only a.jpg is added.
		waitFor(() -> gallery.getCount() == 2);
		// Index 1 is the copy of a.jpg: it lies in .filepath and holds the bytes that picture()
		// wrote.
		File copy = new File(gallery.getValue().split(",")[1]);
		assertEquals(new File(folder, ".filepath"), copy.getParentFile());
		assertArrayEquals("a.jpg".getBytes(), Files.readAllBytes(copy.toPath()));

		((EditText) activity.findViewById(R.id.edittext)).setText("漏水");
		submit(fragment);
		waitFor(() -> "上报成功".equals(ShadowToast.getTextOfLatestToast()));
		// The first request recorded for the submit path, with its params as the server got them.
		Map<String, String> sent = server.requests("Mobile/QuickReport/Submit").get(0);
		assertEquals("漏水", sent.get("content"));
		// Pictures go out as the gallery's comma-joined value.
		assertEquals(gallery.getValue(), sent.get("images"));

		activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
		// Removing the fragment deletes the whole folder, copies included.
		assertFalse(folder.exists());
	}

	@Test
	public void photoThatFailsToScanIsStillShown() throws Exception {
		open(withDetail());
		Intent camera = click(R.id.from_camera);
		// An empty file, so ScanningShadow reports a null Uri.
		new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).createNewFile();
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> ((GalleryWrapper) activity.findViewById(R.id.gallery)).getCount() == 1);
	}

	@Test
	public void offlineRecordIsSavedRestoredAndUpdated() throws Exception {
		// Set before open() so that submitting keeps the form on the device.
		app.getSharedPreferences(BaseApplication.SETTINGS, 0).edit().putBoolean("offline_mode", true).commit();
		QuickReportFragment fragment = open(withDetail());
		((EditText) activity.findViewById(R.id.edittext)).setText("first");
		submit(fragment);
		Dao<LocalDataEntity, String> dao = DBFactory.getDBHelper(app).getDao(LocalDataEntity.class);
		LocalDataEntity saved = dao.queryForAll().get(0);
		// get() parses the stored JSON back into the values by tag.
		assertEquals("first", ((Map<?, ?>) saved.get()).get("content"));

		Bundle args = new Bundle();
		// Only "data" and no "entity": the fragment rebuilds the form from the saved record.
		args.putParcelable("data", saved);
		fragment = open(args);
		EditText text = (EditText) activity.findViewById(R.id.edittext);
		assertEquals("first", text.getText().toString());
		text.setText("second");
		submit(fragment);
		List<LocalDataEntity> rows = dao.queryForAll();
		// A second submit of a restored record updates its row: still one row, with the same id
		// and the new text.
		assertEquals(1, rows.size());
		assertEquals(saved.id, rows.get(0).id);
		assertEquals("second", ((Map<?, ?>) rows.get(0).get()).get("content"));
	}
}
