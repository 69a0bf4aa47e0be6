/*
 * Exercises four custom widgets in a plain Activity with no server: each test records what a
 * widget reports into events and compares the whole list, in order, with the expected sequence.
 * Robolectric shadows stand in for drawables, the media player, the surface holder and the main
 * looper, whose idle and idleFor calls run posted and delayed work.
 */
package com.ralmelio.iliad.newstandard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.SeekBar;

import com.ralmelio.iliad.newstandard.adapter.BaseItemAdapter;
import com.ralmelio.iliad.newstandard.entity.CheckTableSettingEntity;
import com.ralmelio.iliad.newstandard.enums.RGGStatus;
import com.ralmelio.iliad.newstandard.video.MyPlayer;
import com.ralmelio.iliad.newstandard.widget.ListDialog;
import com.ralmelio.iliad.newstandard.widget.LoadMoreListView;
import com.ralmelio.iliad.newstandard.widget.MultimodeButton;
import com.ralmelio.iliad.newstandard.widget.ProgressBarHorizontalText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> events = new ArrayList<>();

	@Test
	public void listDialogReportsEveryEventToItsListener() {
		ListDialog dialog = new ListDialog(activity, new BaseItemAdapter<Object>(activity));
		dialog.setListener(new ListDialog.OnDialogOperationListener() {
			public void onClick(int id, ListDialog d) { events.add("button " + id); }
			public void onLoadMore(ListDialog d) { events.add("more"); }
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id, ListDialog d) {
				events.add("item " + parent.getItemAtPosition(pos));
			}
			public void onCancel(ListDialog d) { events.add("cancel"); }
			public void onDismiss(ListDialog d) { events.add("dismiss"); }
		});
		dialog.addAll(Arrays.<Object>asList("A", "B"));
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();
		dialog.findViewById(R.id.ok_button).performClick();
		LoadMoreListView list = dialog.getListView();
		// The fling scrolls toward the list's end; after the idle, exactly one onLoadMore is
		// expected.
		list.fling(-2000);
		shadowOf(Looper.getMainLooper()).idle();
		// A click on row 1 both reaches onItemClick with item B and leaves that row checked.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(((Checkable) list.getChildAt(1)).isChecked());
		dialog.findViewById(R.id.cancel_button).performClick();
		dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("button 0", "more", "item B", "button 1", "cancel", "dismiss"), events);
	}

	@Test
	public void multimodeButtonCyclesStatesAndStepsBack() {
		List<CheckTableSettingEntity> settings = new ArrayList<>();
		for (RGGStatus status : RGGStatus.values()) {
			CheckTableSettingEntity setting = new CheckTableSettingEntity();
			setting.value = status;
			settings.add(setting);
		}
		MultimodeButton button = new MultimodeButton(activity, RGGStatus.Gray, settings,
				new MultimodeButton.OnStateChangeListener() {
					public void onStateChanged(CheckTableSettingEntity setting, MultimodeButton b) {
						events.add(setting.value.name());
					}
				});
		// Each image is checked before the click: Gray shows img_has_nothing, Green img_has_true,
		// Red img_has_false, then Gray again; the fourth click leaves the button on Green.
		for (int image : new int[] {R.drawable.img_has_nothing, R.drawable.img_has_true, R.drawable.img_has_false,
				R.drawable.img_has_nothing}) {
			assertEquals(image, shadowOf(button.getBackground()).getCreatedFromResId());
			button.performClick();
		}
		// goBack returns to Gray without calling the listener, so events ends with the fourth
		// click's Green.
		button.goBack();
		assertEquals(R.drawable.img_has_nothing, shadowOf(button.getBackground()).getCreatedFromResId());
		assertEquals(Arrays.asList("Green", "Red", "Gray", "Green"), events);
	}

	@Test
	public void progressBarDrawsItsTextAtTheCentre() {
		ProgressBarHorizontalText bar = new ProgressBarHorizontalText(activity);
		bar.setText("50%");
		bar.layout(0, 0, 200, 40);
		// Records each drawText with the centre of the text's bounds, so the check does not depend
		// on font metrics.
		bar.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				Rect r = new Rect();
				paint.getTextBounds(text, 0, text.length(), r);
				events.add(text + " " + (x + r.centerX()) + "," + (y + r.centerY()));
			}
		});
		// A 200 by 40 bar has its centre at 100,20; x plus the bounds' centreX and y plus centreY
		// reach it only if the text is centred both ways.
		assertEquals(Arrays.asList("50% 100.0,20.0"), events);
		bar.setText("60%");
		assertTrue(bar.isDirty());
	}

	@Test
	public void myPlayerPlaysMovesSeekBarAndReportsErrors() {
		SurfaceView surface = new SurfaceView(activity);
		SeekBar seekBar = new SeekBar(activity);
		// clip.mp4 is registered as 10000 ms long with no preparation delay; setting bad.mp4 as
		// the source throws IOException.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("clip.mp4"), new ShadowMediaPlayer.MediaInfo(10000, 0));
		ShadowMediaPlayer.addException(DataSource.toDataSource("bad.mp4"), new IOException());
		MyPlayer player = new MyPlayer(surface, seekBar, new MyPlayer.PlayerStateCallback() {
			public void onPrepared(MediaPlayer mp) { events.add("prepared"); }
			public void onSurfaceCreated() { events.add("surface"); }
			public void onCompletion(MediaPlayer mp) {}
			public boolean onInfo(MediaPlayer mp, int what, int extra) { return false; }
			public boolean onError(MediaPlayer mp, int what, int extra) { return events.add("error " + what); }
		});
		// The shadow's fake holder only stores callbacks; calling surfaceCreated by hand makes
		// MyPlayer see a surface and report onSurfaceCreated.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		player.playUrl("clip.mp4");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(player.mediaPlayer.isPlaying());
		// 5000 of 10000 ms gives 50, which the seek bar shows once idleFor has run MyPlayer's
		// delayed updates.
		assertEquals(50, seekBar.getProgress());
		player.playUrl("bad.mp4");
		// The bad source reports MyPlayer.IO_EX_CODE through onError at once; onPrepared came only
		// once, for the clip.
		assertEquals(Arrays.asList("surface", "prepared", "error " + MyPlayer.IO_EX_CODE), events);
		player.stop();
		// After stop nothing is scheduled on the main looper, so the seek-bar updates are gone.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
