/*
 * Wraps one static MediaPlayer shared by every PlayerControl and reports its state as
 * "play.status" broadcasts carrying an integer "play" code. The codes are 0 on a load error, 1
 * when prepared, 2 on play, 3 on pause and 4 on stop. rePlay loads a URL on a new thread; once the
 * player is prepared, playback starts and a one-second timer broadcasts position and duration.
 * That timer stops playback once position passes 61000 ms, unless the current track's pay status
 * is 1. Stopping, whether requested or at track completion, releases the player, cancels the timer
 * and deletes every file in the audio folder.
 */
package com.talvano.audioguide.service;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.Toast;

import com.talvano.audioguide.constant.GlobalConstant;
import com.talvano.audioguide.constant.IConstants;
import com.talvano.audioguide.utils.FileUtil;
import com.talvano.audioguide.utils.db.DatabaseHelper;
import com.talvano.audioguide.utils.db.TableMangerUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerControl implements IConstants,
		MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	/**
	 * Static, so one player is shared across instances; stop sets it to null, and play or rePlay
	 * then lead to a new one being created.
	 */
	public static MediaPlayer mediaPlayer;
	/**
	 * Last URL given to rePlay, reused by play when the player has been released.
	 */
	private String curUrl;
	private Timer mTimer;
	private Context myContext;
	private Toast toast;
	private Toast failToast;

	public PlayerControl() {
	}

	/**
	 * The context is stored, the player created and the toasts built only when no shared player
	 * exists; otherwise this instance keeps a null context and no toasts.
	 */
	public PlayerControl(Context myContext) {
		if (mediaPlayer == null) {
			this.myContext = myContext;
			initMediaPlayer();
			toast = Toast.makeText(myContext, "试听结束", Toast.LENGTH_SHORT);
			failToast = Toast.makeText(myContext, "文件加载失败，请重新播放", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 初始化MediaPlayer()
	 */
	private void initMediaPlayer() {
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setLooping(false);// 不循环播放

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces any running timer with one that fires at once and then every 1000 ms. On each tick
	 * while playing, it broadcasts position and duration and sets the global playing flag. The
	 * isPlaying call is wrapped because MediaPlayer throws when queried in an invalid state.
	 */
	private void startSong() {
		TimerTask task = new TimerTask() {
			public void run() {
				if (mediaPlayer != null) {
					boolean ispalying = false;
					try {
						ispalying = mediaPlayer.isPlaying();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (ispalying) {
						int position = mediaPlayer.getCurrentPosition();
						int duration = mediaPlayer.getDuration();
						Intent intent = new Intent("com.talvano.audioguide.update.ui");
						intent.putExtra("position", position);
						intent.putExtra("duration", duration);
						myContext.sendBroadcast(intent);
						GlobalConstant.isPlaying = true;
						// Position is in milliseconds, so this fires once playback passes 61
						// seconds; isBuy, which queries the database, runs only past that point
						// because && short-circuits.
						if (position > 61000 && !isBuy()) {
							stop();
							toast.show();
						}
					}
				}
			}
		};
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimer.schedule(task, 0, 1000);
	}

	/**
	 * Announces code 2 before acting; with no player, the last URL is loaded again from the start
	 * instead of resuming.
	 */
	public void play() {
		Intent intent = new Intent("com.talvano.audioguide.play.status");
		intent.putExtra("play", 2);
		myContext.sendBroadcast(intent);
		if (mediaPlayer == null) {
			rePlay(curUrl);
		} else {
			mediaPlayer.start();
		}
	}
	
	/**
	 * Stores the URL for later play calls and runs the blocking reset, setDataSource and prepare
	 * off the calling thread. Any failure broadcasts code 0 and shows the failure toast if one was
	 * built.
	 */
	public void rePlay(final String url) {
		curUrl = url;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mediaPlayer == null) {
					initMediaPlayer();
				}
				try {
					// reset returns a reused player to the idle state, which setDataSource
					// requires.
					mediaPlayer.reset();
					mediaPlayer.setDataSource(url);
					mediaPlayer.prepare();
				} catch (IllegalArgumentException e) {
					Intent intentError = new Intent("com.talvano.audioguide.play.status");
					intentError.putExtra("play", 0);
					myContext.sendBroadcast(intentError);
					if (failToast != null) {
						failToast.show();
					}
					e.printStackTrace();
				} catch (SecurityException e) {
					Intent intentError = new Intent("com.talvano.audioguide.play.status");
					intentError.putExtra("play", 0);
					myContext.sendBroadcast(intentError);
					if (failToast != null) {
						failToast.show();
					}
					e.printStackTrace();
				} catch (IllegalStateException e) {
					Intent intentError = new Intent("com.talvano.audioguide.play.status");
					intentError.putExtra("play", 0);
					myContext.sendBroadcast(intentError);
					if (failToast != null) {
						failToast.show();
					}
					e.printStackTrace();
				} catch (Exception e) {
					Intent intentError = new Intent("com.talvano.audioguide.play.status");
					intentError.putExtra("play", 0);
					myContext.sendBroadcast(intentError);
					if (failToast != null) {
						failToast.show();
					}
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Broadcasts code 3 and clears the global flag even when there is no player to pause.
	 */
	public void pause() {
		Intent intent = new Intent("com.talvano.audioguide.play.status");
		intent.putExtra("play", 3);
		myContext.sendBroadcast(intent);
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
		GlobalConstant.isPlaying = false;
	}

	/**
	 * 停止音乐
	 */
	public void stop() {
		// Broadcasts code 4 first, then releases and drops the shared player so later calls build
		// a new one. The timer is cancelled so no tick touches the released player, and the audio
		// folder is emptied every time, even when no player existed.
		Intent intent = new Intent("com.talvano.audioguide.play.status");
		intent.putExtra("play", 4);
		myContext.sendBroadcast(intent);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			GlobalConstant.isPlaying = false;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
		}
		delFile();
	}

	/** Called when MediaPlayer is ready */
	@Override
	public void onPrepared(MediaPlayer player) {
		// Starts playback, sends code 1 with the duration in milliseconds, then starts the
		// progress timer.
		player.start();
		Intent intent = new Intent("com.talvano.audioguide.play.status");
		intent.putExtra("play", 1);
		intent.putExtra("duration", player.getDuration());
		myContext.sendBroadcast(intent);
		startSong();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Clears the current play id and playing flag; the timer is cancelled here and again
		// inside stop, which then releases the player and deletes the files.
		GlobalConstant.curPlayId = "";
		GlobalConstant.isPlaying = false;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
		}
		stop();
	}

	// 删除音频文件
	private void delFile() {
		// Deletes each entry directly inside the audio folder; listFiles returns null when the
		// folder is missing or unreadable, and then nothing is deleted.
		Log.d("audiotester", "delFile");
		String path = FileUtil.getAudioPath();
		File folder = new File(path);
		File[] files = folder.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File file = new File(files[i].getPath());
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	public static boolean isPlaying() {
		// Returns false once stop has released the player and set it to null.
		return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
	}
	
	public boolean isBuy(){
		// Opens a readable database on each call and returns true only when the pay status stored
		// for the current play id is 1.
		TableMangerUtil dbUtil = new TableMangerUtil();
		SQLiteDatabase db = DatabaseHelper.getInstance(myContext).getReadableDatabase();
		int status = dbUtil.getPayStatus(db, GlobalConstant.curPlayId);
		return status == 1;
	}

}
