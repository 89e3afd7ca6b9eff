/*
 * Runs an audio service that turns in-app broadcasts into commands on a PlayerControl and mirrors
 * the play state in an ongoing foreground notification. On creation it registers two receivers,
 * builds the notification once and creates the player. After that, seek, play, pause, replay,
 * close and stop arrive as broadcast actions handled by PlayReceiver. The notification's own play,
 * pause and close buttons send those same broadcasts back to the service. Replaying a URL also
 * checks for a copy of that file in the local audio folder; if one exists, it reads a related id
 * from the database into the global current play id.
 */
package com.talvano.audioguide.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.talvano.audioguide.R;
import com.talvano.audioguide.activity.home.HomeActivity;
import com.talvano.audioguide.constant.GlobalConstant;
import com.talvano.audioguide.utils.CommonUtil;
import com.talvano.audioguide.utils.FileUtil;
import com.talvano.audioguide.utils.db.DatabaseHelper;
import com.talvano.audioguide.utils.db.TableMangerUtil;

import java.io.File;

public class PlayService extends Service {

	private PlayReceiver playReceiver;
	private PlayerControl player;
	/**
	 * The same id is passed to every startForeground call, so each re-post replaces the single
	 * notification instead of adding another.
	 */
	private int NOTIFICATION_ID = 1;
	/**
	 * Custom layout of the notification; play, pause and rePlay change its views and then re-post
	 * the notification so the change shows.
	 */
	private RemoteViews rv;
	private Notification notification;
	
	private UpdateMusicListReceiver updateList;
	private TableMangerUtil dbUtil;
	/**
	 * Opened lazily by setCurRelId and kept for later lookups.
	 */
	private SQLiteDatabase db;
	
	@Override
	public void onCreate() {
		super.onCreate();
		initBroadcast();
		// The notification must exist before any play, pause or rePlay handler touches rv or calls
		// startForeground.
		updateNotification("");
		player = new PlayerControl(PlayService.this);

	}

	private void initBroadcast(){
		IntentFilter filter = new IntentFilter();
		playReceiver = new PlayReceiver();
		filter.addAction("com.talvano.audioguide.seek.to");
		filter.addAction("com.talvano.audioguide.play");
		filter.addAction("com.talvano.audioguide.pause");
		filter.addAction("com.talvano.audioguide.rePlay");
		filter.addAction("com.talvano.audioguide.close");
		filter.addAction("com.talvano.audioguide.stop");
		registerAppReceiver(playReceiver, filter);
		
		IntentFilter updateListFilter = new IntentFilter();
		updateList = new UpdateMusicListReceiver();
		updateListFilter.addAction("com.talvano.audioguide.update.list");
		registerAppReceiver(updateList, updateListFilter);
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter){
		// On API 33 and above the receiver is registered as not exported, so broadcasts from other
		// apps do not reach it; older versions have no such flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		// Releases the receivers registered in onCreate; stopping the player also releases the
		// shared MediaPlayer and deletes the audio folder's files.
		unregisterReceiver(playReceiver);
		unregisterReceiver(updateList);
		if (player != null) {
			player.stop();
		}
		super.onDestroy();
	}
	
	public class PlayReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Close and stop set the player to null, so the next broadcast rebuilds it from the
			// receiving context.
			if (player == null){
				player = new PlayerControl(context);
			}
			if(intent.getAction().equals("com.talvano.audioguide.seek.to")){
				seekTo(intent);
			} else if (intent.getAction().equals("com.talvano.audioguide.play")) {
				play();
			} else if (intent.getAction().equals("com.talvano.audioguide.pause")) {
				pause();
			} else if (intent.getAction().equals("com.talvano.audioguide.rePlay")) {
				rePlay(intent);
			} else if (intent.getAction().equals("com.talvano.audioguide.close")){
				// Close and stop do the same thing: release the player, drop it so a later command
				// builds a new one, and remove the foreground notification.
				if (player != null) {
					player.stop();
					player = null;
				}
				stopForeground(true);
			} else if (intent.getAction().equals("com.talvano.audioguide.stop")){
				if (player != null) {
					player.stop();
					player = null;
				}
				stopForeground(true);
			}
		}
	}
	
	/**
	 * Maps a progress extra on a 0 to 1000 scale onto the track length: for a 200000 ms track and
	 * progress 250, the target is 200000 * 250 / 1000 = 50000 ms. The product is computed as a
	 * long because a track longer than about 2147 seconds, times 1000, would overflow an int. A
	 * missing extra seeks to 0, and a paused player is restarted after the seek.
	 */
	private void seekTo(Intent intent){
		if (player != null && PlayerControl.mediaPlayer != null){
			int seekProgress = intent.getIntExtra("progress", 0);
			int progress = (int) ((long) PlayerControl.mediaPlayer.getDuration() * seekProgress / 1000);
			PlayerControl.mediaPlayer.seekTo(progress);
			if(PlayerControl.mediaPlayer.isPlaying() == false){
				PlayerControl.mediaPlayer.start();
			}
		}
	}
	
	/**
	 * Relies on onReceive having ensured a player exists. Hides the play icon, shows pause and
	 * re-posts the notification in the foreground so the new icons appear.
	 */
	private void play(){
		player.play();
		rv.setViewVisibility(R.id.iv_nt_play, View.GONE);
		rv.setViewVisibility(R.id.iv_nt_pause, View.VISIBLE);
		startForeground(NOTIFICATION_ID, notification);
	}
	
	/**
	 * Mirror of play: shows the play icon, hides pause and re-posts the notification.
	 */
	private void pause(){
		player.pause();
		rv.setViewVisibility(R.id.iv_nt_play, View.VISIBLE);
		rv.setViewVisibility(R.id.iv_nt_pause, View.GONE);
		startForeground(NOTIFICATION_ID, notification);
	}
	
	/**
	 * Reads the track from the "url" extra. The player loads it on its own thread, so this returns
	 * before playback begins. The related id is then set from the local file, and the notification
	 * title is replaced with fixed text.
	 */
	private void rePlay(Intent intent){
		String url = intent.getStringExtra("url");
		if (player == null) {
			player = new PlayerControl(PlayService.this);
		}
		player.rePlay(url);
		setCurRelId(url);
		rv.setViewVisibility(R.id.iv_nt_play, View.GONE);
		rv.setViewVisibility(R.id.iv_nt_pause, View.VISIBLE);
		rv.setTextViewText(R.id.title, "播放");
		startForeground(NOTIFICATION_ID, notification);
	}
	
	/**
	 * Builds rv and the notification once; tapping the body reopens HomeActivity and clears
	 * activities above it. The three button PendingIntents all use request code 0 but stay
	 * separate because their actions differ.
	 */
	private void updateNotification(String title){
		Intent intent = new Intent(getApplicationContext(), HomeActivity.class);  
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0,  
		intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);  

		rv=new RemoteViews(getPackageName(),R.layout.notification);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android 8 a foreground notification needs a channel.
			getSystemService(NotificationManager.class).createNotificationChannel(
					new NotificationChannel("play", "播放", NotificationManager.IMPORTANCE_LOW));
			notification = new Notification.Builder(this, "play").build();
		} else {
			notification = new Notification();
		}
		// These fields are set directly, so both API branches end with the same icon, ticker, tap
		// action, layout and ongoing flag.
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = title;
		notification.contentIntent = pi;
		notification.contentView = rv;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		
		rv.setImageViewResource(R.id.image, R.drawable.ic_launcher);
		rv.setTextViewText(R.id.title, title);
		Intent pauseIntent = new Intent("com.talvano.audioguide.pause");
		PendingIntent pausePIntent = PendingIntent.getBroadcast(PlayService.this, 0, pauseIntent, PendingIntent.FLAG_IMMUTABLE);
		rv.setOnClickPendingIntent(R.id.iv_nt_pause, pausePIntent);
		Intent playIntent = new Intent("com.talvano.audioguide.play");
		PendingIntent playPIntent = PendingIntent.getBroadcast(PlayService.this, 0, playIntent, PendingIntent.FLAG_IMMUTABLE);
		rv.setOnClickPendingIntent(R.id.iv_nt_play, playPIntent);
		Intent closeIntent = new Intent("com.talvano.audioguide.close");
		PendingIntent closePIntent = PendingIntent.getBroadcast(PlayService.this, 0, closeIntent, PendingIntent.FLAG_IMMUTABLE);
		rv.setOnClickPendingIntent(R.id.iv_nt_close, closePIntent);
	}

	/**
	 * Reports false whenever the service holds no player, without consulting the static
	 * MediaPlayer.
	 */
	public boolean isPlaying(){
		boolean playing = false;
		if (player != null){
			playing = PlayerControl.isPlaying();
		}
		return playing;
	}
	
	/**
	 * Takes the text after the last slash as the file name, so "/audio/tour7.mp3" gives
	 * "tour7.mp3" and a URL with no slash is used whole. The related id is read only when that
	 * name exists in the local audio folder. An empty or null result leaves the global current
	 * play id unchanged.
	 */
	private void setCurRelId(String url){
		String fileName = url.substring(url.lastIndexOf('/') + 1);
		if (dbUtil == null){
			dbUtil = new TableMangerUtil();
		}
		if (db == null){
			db = DatabaseHelper.getInstance(PlayService.this).getReadableDatabase();
		}
		String saveFile = FileUtil.getAudioPath() + fileName;
		File file = new File(saveFile);
		if (file.exists()) {
			String relId = dbUtil.getRelId(db, fileName);
			if (!CommonUtil.isEmptyOrNull(relId)){
				GlobalConstant.curPlayId = relId;
			}
		}
	}
	
	public class UpdateMusicListReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.talvano.audioguide.update.list")){
				
			}
		}
	}
}
