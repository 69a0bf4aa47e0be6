/*
 * Builds a quick report from photos, an audio recording and a text field, and restores those
 * fields from a saved local record when one is passed in the arguments. Photos come either from
 * the camera, which writes a timestamped file in the app cache folder, or from a multi-select
 * picker, whose picks are copied into a quickreportfile folder on a worker thread. Both paths end
 * by adding items to the gallery's ImageAdapter and refreshing it through a shared handler. In
 * editable mode a save updates the passed-in record instead of using the parent's save. On detach
 * in online mode, the copied-file folder is removed when no local records remain.
 */
package com.ralmelio.iliad.newstandard.fragment;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.j256.ormlite.dao.Dao;
import com.ralmelio.iliad.newstandard.R;
import com.ralmelio.iliad.newstandard.actitvity.ImageMultiSelectActivity;
import com.ralmelio.iliad.newstandard.adapter.ImageAdapter;
import com.ralmelio.iliad.newstandard.database.DBFactory;
import com.ralmelio.iliad.newstandard.entity.define.LinkDefine;
import com.ralmelio.iliad.newstandard.localsave.LocalDataEntity;
import com.ralmelio.iliad.newstandard.ui.wrapper.AudioButton;
import com.ralmelio.iliad.newstandard.ui.wrapper.EditTextWrapper;
import com.ralmelio.iliad.newstandard.ui.wrapper.GalleryWrapper;
import com.ralmelio.iliad.newstandard.util.FileUtil;
import com.ralmelio.iliad.newstandard.util.MyDateUtil;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuickReportFragment extends CustomFragment {
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to tell a camera
	 * result from a picker result.
	 */
	private static final int FROM_CAMERA = 0;
	private static final int FROM_GALLERY = 1;
	private Button mFromCameraButton;
	private Button mFromGalleryButton;

	/**
	 * The file the camera was asked to write to. It is set before the capture intent is sent and
	 * checked for existence when the result returns, so a cancelled or failed capture adds
	 * nothing.
	 */
	private File mTargetFile;

	private GalleryWrapper mGallery;

	private AudioButton audioButton;

	private EditTextWrapper editText;

	/**
	 * The saved local record from the "data" argument. Its map restores the fields, and in
	 * editable mode it is the row that saveOrUpateData updates.
	 */
	private LocalDataEntity mOffData;

	/**
	 * Copies each saved value into the view whose tag equals the map key; entries with an empty
	 * key or a key matching no tag are skipped. For example, a key equal to the gallery's tag goes
	 * to mGallery.setValue. The views must be bound first, so this runs at the end of
	 * onPostViewCreated.
	 */
	private void setOfflineData() {
		if (mOffData != null) {
			@SuppressWarnings("unchecked")
			Map<String, String> data = (Map<String, String>) mOffData.get();
			if (data != null) {
				for (Map.Entry<String, String> entry : data.entrySet()) {
					String keyId = entry.getKey();
					if (!TextUtils.isEmpty(keyId)) {
						if (keyId.equals(mGallery.getTag())) {
							mGallery.setValue(entry.getValue());
						} else if (keyId.equals(audioButton.getTag())) {
							audioButton.setValue(entry.getValue());
						} else if (keyId.equals(editText.getTag())) {
							editText.setText(entry.getValue());
						}
					}
				}
			}
		}
	}

	protected void onPostViewCreated(View parent, Bundle savedInstanceBundle) {
		mFromCameraButton = (Button) parent.findViewById(R.id.from_camera);
		mFromGalleryButton = (Button) parent.findViewById(R.id.from_gallery);
		mGallery = (GalleryWrapper) parent.findViewById(R.id.gallery);
		audioButton = (AudioButton) parent.findViewById(R.id.audio_btn);
		editText = (EditTextWrapper) parent.findViewById(R.id.edittext);
		// getArguments() must be non-null here. A missing "data" entry leaves mOffData null, and
		// then nothing is restored.
		this.mOffData = (LocalDataEntity) getArguments().getParcelable("data");

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.from_camera) {
					// Photos go to camera_cache under the app cache folder; the directory is
					// created on first use.
					File cacheDir = new File(mApp.getCacheFolder(), "camera_cache");
					if (!cacheDir.exists())
						cacheDir.mkdirs();
					// The file name is the current time string. An existing file with that name is
					// deleted so the camera writes a fresh one.
					String timeStr = MyDateUtil.generateTimeStr();
					File targetFile = new File(cacheDir, timeStr + ".jpg");
					if (targetFile.exists())
						targetFile.delete();
					mTargetFile = targetFile;

					Uri uri = Uri.fromFile(targetFile);

					Intent intent = new Intent();
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera app writes the full-size photo to this file Uri, passed as
					// EXTRA_OUTPUT.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, FROM_CAMERA);
				} else if (v.getId() == R.id.from_gallery) {
					Intent intent = new Intent(getActivity(), ImageMultiSelectActivity.class);
					startActivityForResult(intent, FROM_GALLERY);
				}
			}
		};
		mFromCameraButton.setOnClickListener(listener);
		mFromGalleryButton.setOnClickListener(listener);

		setOfflineData();
	}

	protected void preDoLink(LinkDefine link, boolean isMine) {

	}

	protected void postDoLink(LinkDefine link, boolean isMine) {

	}

	@Override
	protected int getLayoutXML() {
		return R.layout.quick_report_fragment;
	}

	@Override
	public void onDetach() {
		// Runs only in online mode. If the local table has no rows, the quickreportfile folder
		// where picked images are copied is deleted. A failed query or delete is printed and
		// ignored, so detaching always continues.
		if (!mApp.isOfflineMode()) {
			try {
				Dao<LocalDataEntity, String> localDao = DBFactory.getDBHelper(mApp).getDao(LocalDataEntity.class);
				if (localDao != null && localDao.queryForAll().size() == 0) {
					File file = FileUtil.generateMySdFilePath("quickreportfile");
					try {
						FileUtil.deletefile(file.getAbsolutePath());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		super.onDetach();
	}

	@Override
	protected void saveOrUpateData(Dao<LocalDataEntity, String> localDao, LocalDataEntity lde,
			boolean isOffLineToOnline) {
		// When editing a saved record, its entity, content and extras are overwritten with the new
		// values and the row is updated in place. Zero updated rows or an SQLException shows a
		// failure toast. In every other case the parent's save logic runs.
		if (mEditable) {
			if (mOffData != null) {
				mOffData.setEntity(lde.entity);
				mOffData.content = lde.content;
				mOffData.extra1 = lde.extra1;
				mOffData.extra2 = lde.extra2;
			}
			try {
				int rows = localDao.update(mOffData);
				if (rows <= 0) {
					showToast(R.string.data_update_failure);
				}
			} catch (SQLException e) {
				showToast(R.string.data_update_failure);
				e.printStackTrace();
			}

		} else {
			super.saveOrUpateData(localDao, lde, isOffLineToOnline);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		switch (requestCode) {
		case FROM_CAMERA:
			// Only a successful capture whose target file now exists is added. The progress dialog
			// stays up until the scan callback posts the item.
			if (resultCode == Activity.RESULT_OK && mTargetFile != null && mTargetFile.exists()) {
				showProgressDialog(R.string.please_wait);
				// The scan registers the photo with the media store. The callback passes the path
				// and the content Uri, and the Uri's trailing id becomes the item id.
				MediaScannerConnection.scanFile(getActivity(), new String[] { mTargetFile.getAbsolutePath() }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(final String path, Uri uri) {
								final ImageMultiSelectActivity.WrappedItem item = new ImageMultiSelectActivity.WrappedItem();
								// A failed scan gives no Uri: the photo is shown without a media id.
								if (uri != null)
									item.id = ContentUris.parseId(uri);
								item.path = path;
								item.description = new File(path).getName();
								item.type = "img";
								// The adapter change and the dialog dismissal are posted to the
								// handler, the same route the gallery path uses for its adds.
								handler.post(new Runnable() {
									@Override
									public void run() {
										ImageAdapter imageAdapter = (ImageAdapter) mGallery.getAdapter();
										imageAdapter.add(item);
										imageAdapter.notifyDataSetChanged();
										dismissProgressDialog();
									}
								});
							}
						});
			}
			break;
		case FROM_GALLERY:
			if (resultCode == Activity.RESULT_OK) {
				// Copying runs on a worker thread. Each copied item is handed to the handler, which
				// adds it to the adapter's list and then refreshes it on the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						final ImageAdapter imageAdapter = (ImageAdapter) mGallery.getAdapter();
						ArrayList<ImageMultiSelectActivity.WrappedItem> pickedItems = data.getParcelableArrayListExtra("data");
						List<ImageMultiSelectActivity.WrappedItem> items = imageAdapter.getItems();
						// destPath stays empty when nothing was picked. Otherwise it is the
						// quickreportfile/.filepath location from FileUtil.
						String destPath = "";
						if (pickedItems != null && pickedItems.size() > 0) {
							File tempFile = FileUtil.generateMySdFilePath("quickreportfile/.filepath");
							if (tempFile != null) {
								destPath = tempFile.getAbsolutePath();
							}
						}
						for (int index = 0; pickedItems != null && index < pickedItems.size(); index++) {
							final ImageMultiSelectActivity.WrappedItem picked = pickedItems.get(index);
							// Items already in the adapter are skipped, as decided by the item's
							// equals.
							if (items.contains(picked)) {
								continue;
							}
							// Each copy is named by the time string plus the loop index, so picks
							// copied within the same time string still get distinct names, e.g.
							// <time>-0.jpg and <time>-1.jpg.
							String copyPath = destPath + File.separator + MyDateUtil.generateTimeStr() + "-"
									+ index + ".jpg";
							// Only pictures that copy successfully are added, and their path is
							// switched to the copy. A failed copy is dropped without notice.
							boolean success = FileUtil.copyPicture(picked.path, copyPath);
							if (success) {
								picked.path = copyPath;
								handler.post(new Runnable() {
									@Override
									public void run() {
										imageAdapter.add(picked);
									}
								});
							}
						}

						// This message is queued after every add posted above, so the single
						// refresh runs once all picks are in the list.
						Message msg = Message.obtain(handler);
						msg.obj = imageAdapter;
						msg.what = 1;
						msg.sendToTarget();
					}
				}).start();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shared by all instances. A message with what 1 carries an ImageAdapter in obj and refreshes
	 * it; any other what is ignored.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ImageAdapter imageAdapter = (ImageAdapter) msg.obj;
				if (imageAdapter != null) {
					imageAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	};
}
