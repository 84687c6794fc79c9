/*
 * Announces order amounts by joining short pre-recorded MP3 clips from the app's external music
 * directory and playing the result. startSpeed takes the first queued OrderForSpeed. play either
 * builds a Chinese phrase (getSpeakMoney, changeToVoice) or hands off to mergeEn, which uses
 * English tokens (getSpeakMoneyEn). Each token is mapped to a clip path, and mergeMP3 writes the
 * clips into one file named after the amount. playFile then plays that file, and its completion
 * listener calls startSpeed again to reach the next order. All playback shares the single static
 * MediaPlayer, and a merged file that already exists is played without being rebuilt.
 */
package com.dorvatia.salespeed0.utils;

import android.media.AudioManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.dorvatia.salespeed0.MyApplication;
import com.dorvatia.salespeed0.entity.OrderForSpeed;
import com.dorvatia.salespeed0.entity.Setting;
import com.lidroid.xutils.exception.DbException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class SpeedUtil {
	/**
	 * Shared by every playback path. Each one resets it first, and startSpeed's isPlaying check
	 * relies on there being only this player.
	 */
	public static MediaPlayer mediaPlayer = new MediaPlayer();

	/**
	 * Plays the next queued order only when the player is idle; playFile's completion listener calls
	 * back here, so orders are announced one at a time. With sound disabled the queue is cleared
	 * instead.
	 */
	public static synchronized void startSpeed() {

		Setting setting = Setting.get(MyApplication.app);
		if (!setting.soundEnable) {
			try {
				MyApplication.dbUtil.deleteAll(OrderForSpeed.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
			return;
		}
		if (mediaPlayer.isPlaying()) {
			return;
		}
			OrderForSpeed o = OrderForSpeed.getFirstOrderForSpeed();
			if (o == null) {
				return;
			}
			try {
				Log.d("amount-->",o.total_fee+"");
				SpeedUtil.play(o.total_fee);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Plays logout.mp3 from the voice prefix chosen by language and soundPerson. It plays at 1.3x
	 * on API 23 and up for both languages, and does nothing when sound is disabled.
	 */
	public static void speedLogout() {
		Setting setting = Setting.get(MyApplication.app);
		if (!setting.soundEnable) {
			return;
		}
		File dir = null;
		dir = MyApplication.app.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
		Log.d("dir", "" + dir.getPath());
		String preStr = "/mary_";
		// Language 0 uses mary_ or henry_; any other language uses xiao_mei_ or dalong_, with the
		// second of each pair chosen when soundPerson is "dalong".
		if (setting.language != 0) {
			preStr = "/xiao_mei_";
			if ("dalong".equals(Setting.get(MyApplication.app).soundPerson)) {
				preStr = "/dalong_";
			}
		} else {
			if ("dalong".equals(Setting.get(MyApplication.app).soundPerson)) {
				preStr = "/henry_";
			}
		}
		String path = dir.getPath() + preStr + "logout.mp3";
		try {
			// reset returns the player to the idle state, which setDataSource requires whatever
			// the previous clip left behind.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(MyApplication.app,
					Uri.parse(path));
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.prepare();
			if(setting.language ==0){
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
					mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(1.3f));		//Api要求>=23
				}

			}else
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
				mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(1.3f));		//Api要求>=23
			}

			// Empty listener replaces the one set by playFile, so the logout clip does not start the
			// next queued order.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {

				}
			});
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Language 0 goes to mergeEn; other languages build the Chinese clip list here. A non-numeric
	 * amount makes Double.parseDouble throw, and the exception propagates to the caller;
	 * startSpeed catches it.
	 */
	public static void play(String amount)
		throws Exception{
		Setting setting = Setting.get(MyApplication.app);
		if (setting.language == 0) {
			mergeEn(amount);
			return;
		}
		long time0 = System.currentTimeMillis();
		File dir = null;
		dir = MyApplication.app.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
		Log.d("dir", "" + dir.getPath());
		if (TextUtils.isEmpty(amount)) {
			return;
		}
		String preStr = "/xiao_mei_";
		if ("dalong".equals(Setting.get(MyApplication.app).soundPerson)) {
			preStr = "/dalong_";
		}
		// Normalises the file name to two decimals, e.g. "12.5" and "12.50" both map to
		// xiao_mei_12.50.mp3, so both share one cached file.
		NumberFormat formater = new DecimalFormat("###0.00");
		String path = dir.getPath() + preStr
				+ formater.format(Double.parseDouble(amount)) + ".mp3";
		File mp3 = new File(path);
		// The merged file acts as a cache; the phrase is built and merged only when no file exists
		// for this amount.
		if (!mp3.exists()) {
			String speakStr = getSpeakMoney(amount);
			Log.d("speakStr",speakStr+"");
			// Each character becomes one clip after pre.mp3, and characters without a case are
			// skipped. For "十2个半" the clips are num_10, num_2, ge, num_5_half.
			char[] cs = speakStr.toCharArray();
			List<String> al = new ArrayList<>();
			al.add(dir.getPath() + preStr + "pre.mp3");
			for (char c : cs) {
				switch (c) {
				case '百':
					al.add(dir.getPath() + preStr + "num_100.mp3");
					break;
				case '千':
					al.add(dir.getPath() + preStr + "num_1000.mp3");
					break;
				case '万':
					al.add(dir.getPath() + preStr + "num_10000.mp3");
					break;
				case '十':
					al.add(dir.getPath() + preStr + "num_10.mp3");
					break;
				case '两':
					al.add(dir.getPath() + preStr + "num_2_liang.mp3");
					break;
				case '个':
					al.add(dir.getPath() + preStr + "ge.mp3");
					break;
				case '半':
					al.add(dir.getPath() + preStr + "num_5_half.mp3");
					break;
				case '蚊':
					al.add(dir.getPath() + preStr + "wen.mp3");
					break;
				case '豪':
					// '纸' and '钱' have no clip of their own; their presence anywhere in the phrase
					// selects the combined haozi or fenqian clip instead.
					if (speakStr.contains("纸")) {
						al.add(dir.getPath() + preStr + "haozi.mp3");
					} else {
						al.add(dir.getPath() + preStr + "hao.mp3");
					}
					break;
				case '分':
					if (speakStr.contains("钱")) {
						al.add(dir.getPath() + preStr + "fenqian.mp3");
					} else {
						al.add(dir.getPath() + preStr + "fen.mp3");
					}
					break;
				case '0':
				case '零':
					al.add(dir.getPath() + preStr + "num_0.mp3");
					break;
				case '1':
					al.add(dir.getPath() + preStr + "num_1.mp3");
					break;
				case '2':
					al.add(dir.getPath() + preStr + "num_2.mp3");
					break;
				case '3':
					al.add(dir.getPath() + preStr + "num_3.mp3");
					break;
				case '4':
					al.add(dir.getPath() + preStr + "num_4.mp3");
					break;
				case '5':
					al.add(dir.getPath() + preStr + "num_5.mp3");
					break;
				case '6':
					al.add(dir.getPath() + preStr + "num_6.mp3");
					break;
				case '7':
					al.add(dir.getPath() + preStr + "num_7.mp3");
					break;
				case '8':
					al.add(dir.getPath() + preStr + "num_8.mp3");
					break;
				case '9':
					al.add(dir.getPath() + preStr + "num_9.mp3");
					break;
				}

			}
			// FileUtil.save() is called before merging whenever any listed clip file is absent.
			boolean allClipsExist = true;
			for (String str : al) {
				File file = new File(str);
				if (!file.exists()) {
					allClipsExist = false;
				}
			}
			if (!allClipsExist) {
				FileUtil.save();
			}
			// Append mode is harmless because mergeMP3 deletes any existing result first.
			SpeedUtil.mergeMP3(al, path, true);
		}
		System.out.println("time=" + (System.currentTimeMillis() - time0));
		SpeedUtil.playFile(path);
	}

	/**
	 * Shares the class monitor with startSpeed, so a completion callback waits for any startSpeed
	 * already running. Language 0 plays at 1.5x and other languages at 1.3x, on API 23 and up
	 * only.
	 */
	private static synchronized void playFile(String path) {
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(MyApplication.app,
					Uri.parse(path));
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.prepare();
			Setting setting = Setting.get(MyApplication.app);
			if(setting.language ==0){
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
					mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(1.5f));		//Api要求>=23
				}

			}else
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
				mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(1.3f));		//Api要求>=23
			}

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					SpeedUtil.startSpeed();
				}
			});
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 2048 * 100 = 204800 bytes. This is both the output stream buffer size and the capacity of
	 * each sample read buffer.
	 */
	private static final int SAMPLE_SIZE = 2048 * 100;

	/**
	 * Returns the index of the first track whose MIME type starts with "audio", or -1 if there is
	 * none.
	 */
	private static int getAudioTrack(MediaExtractor extractor) {
		for (int i = 0; i < extractor.getTrackCount(); i++) {
			MediaFormat mf = extractor.getTrackFormat(i);
			String mime = mf.getString(MediaFormat.KEY_MIME);
			if (mime.startsWith("audio")) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Copies the raw samples of each file's first audio track back to back without re-encoding.
	 * The old result is deleted first, so append mode starts from an empty file; a merge that
	 * stops early deletes its partial result, so it is not played or reused.
	 */
	public static void mergeMP3(List<String> mp3List, String mp3Result,
			boolean appendMode) throws IOException {
		File result = new File(mp3Result);
		if (result.exists()) {
			result.delete();
		}
		if (!result.getParentFile().exists()) {
			result.getParentFile().mkdirs();
		}

		BufferedOutputStream outputStream = new BufferedOutputStream(
				new FileOutputStream(mp3Result, appendMode), SAMPLE_SIZE);
		boolean merged = false;
		try {
			for (int i = 0; i < mp3List.size(); i++) {
				MediaExtractor extractor = new MediaExtractor();
				try {
					extractor.setDataSource(mp3List.get(i));
					int trackIndex = getAudioTrack(extractor);
					// Stops at the first file without an audio track.
					if (trackIndex < 0) {
						return;
					}
					extractor.selectTrack(trackIndex);
					while (true) {
						ByteBuffer byteBuffer = ByteBuffer.allocate(SAMPLE_SIZE);
						// readSampleData returns a negative count when the track has no more
						// samples, which ends this file's copy loop.
						int chunkSize = extractor.readSampleData(byteBuffer, 0);
						if (chunkSize <= 0) {
							break;
						}

						byte[] tmpArray = new byte[chunkSize];
						// readSampleData fills the buffer from offset 0 without moving its
						// position, so the sample is read from the start.
						byteBuffer.get(tmpArray, 0, chunkSize);

						outputStream.write(tmpArray);
						extractor.advance();
					}
				} finally {
					extractor.release();
				}
			}
			// Reached only after every file was copied; the early return above leaves merged false
			// so the finally block deletes the result.
			merged = true;
		} finally {
			outputStream.close();
			if (!merged) {
				result.delete();
			}
		}
	}

	/**
	 * Works on the string as given, not on a parsed number. "0.5" gives "5豪纸", "0.05" gives "5分钱",
	 * and "0.35" gives "3豪5". "12.05" gives "十2个零5", and "12.34" gives "十2个3豪4". The three exact
	 * matches below use 两 instead of the digit 2.
	 */
	public static String getSpeakMoney(String str) {
		if ("0.02".equals(str)) {
			return "两分钱";
		}
		if ("0.2".equals(str) || "0.20".equals(str)) {
			return "两豪纸";
		}
		if ("2".equals(str) || "2.0".equals(str)) {
			return "两蚊";
		}
		String rs = str;
		// Whole amounts, including ones ending in ".", ".0" or ".00", keep only the integer part
		// followed by 蚊, e.g. "30.00" becomes "30蚊".
		if (!str.contains(".")) {
			rs = str + "蚊";
		} else if (str.endsWith(".0") || str.endsWith(".") || str.endsWith(".00")) {
			rs = str.substring(0, str.indexOf(".")) + "蚊";
		}else {
			// A leading "0" is added so ".5" follows the same path as "0.5".
			if(str.startsWith(".")){
				str = "0"+str;
			}
			// One fractional digit: "12.5" becomes "12个半" and "12.3" becomes "12个3".
			if (str.length() == str.indexOf(".") + 2) {
				if (str.startsWith("0.")) {
					rs = str.substring(str.indexOf(".") + 1) + "豪纸";
				} else if ("5".equals(str.substring(str.indexOf(".") + 1))) {
					rs = str.substring(0, str.indexOf(".")) + "个半";
				} else {
					rs = str.substring(0, str.indexOf(".")) + "个"
							+ str.substring(str.indexOf(".") + 1);
				}
			} else if (str.length() == str.indexOf(".") + 3) {
				// Two fractional digits ending in 0 drop that zero, so "12.50" becomes "12个半" and
				// "12.30" becomes "12个3".
				if (str.endsWith("0")) {
					if (str.startsWith("0.")) {
						rs = str.substring(str.indexOf(".") + 1, str.length() - 1)
								+ "豪纸";
					}else{
						if (str.endsWith("5") || str.endsWith("50") ){
							rs = str.substring(0, str.indexOf(".")) + "个半";
						}else {
							rs = str.substring(0, str.indexOf(".")) + "个"
									+ str.substring(str.indexOf(".") + 1, str.length() - 1);
						}
					}
				} else {
					// Amounts below 0.10 are read as cents only, e.g. "0.07" becomes "7分钱".
					if (str.startsWith("0.0")) {
						rs = str.substring(str.indexOf(".") + 2,
								str.indexOf(".") + 3) + "分钱";
					} else if (str.startsWith("0.")) {
						rs = str.substring(str.indexOf(".") + 1,
								str.indexOf(".") + 2)
								+ "豪"
								+ str.substring(str.indexOf(".") + 2,
										str.indexOf(".") + 3);
					} else {
						// A zero tenths digit gives 个零 before the cents digit, e.g. "12.05"
						// becomes "12个零5".
						if(str.contains(".0")){
							rs = str.substring(0, str.indexOf(".")) + "个零"
									+ str.substring(str.indexOf(".") + 2,
									str.indexOf(".") + 3);
						}else {
							rs = str.substring(0, str.indexOf(".")) + "个"
									+ str.substring(str.indexOf(".") + 1,
									str.indexOf(".") + 2)
									+ "豪"
									+ str.substring(str.indexOf(".") + 2,
									str.indexOf(".") + 3);
						}
					}
				}
			}
		}
		// Replaces the integer part before the 个 or 蚊 marker with its spoken form. "12个半" splits
		// into "12" and "半" and becomes "十2个半".
		String[] list = null;
		if (rs.contains("个") || rs.contains("蚊")) {
			if (rs.contains("个"))
				list = rs.split("个");
			if (rs.contains("蚊"))
				list = rs.split("蚊");

			String str1 = "";
			String str2 = "";
			if (list != null && list.length > 0)
				str1 = list[0];
			if (list != null && list.length > 1)
				str2 = list[1];
			rs = changeToVoice(str1) + (rs.contains("个") ? "个" : "蚊") + str2;
		}
		return rs;
	}

	/**
	 * Handles up to eight digits, since higher digits are dropped by % 100000000. Each nonzero
	 * digit is followed by its unit, a 1 before 十 is omitted, and a "0" is inserted when zero
	 * digits sit between a nonzero place and a nonzero units digit. For example 105 becomes
	 * "1百05", 12 becomes "十2", 120000 becomes "十2万", and 0 becomes "".
	 */
	public static String changeToVoice(String str) {
		int intValue = Integer.parseInt(str);

		// Each variable holds one decimal digit; e.g. for 1234 the variables qian=1, bai=2, shi=3
		// and ge=4.
		int qianWan = intValue % 100000000 / 10000000;
		int baiWan = intValue % 10000000 / 1000000;
		int shiWan = intValue % 1000000 / 100000;
		int wan = intValue % 100000 / 10000;
		int qian = intValue % 10000 / 1000;
		int bai = intValue % 1000 / 100;
		int shi = intValue % 100 / 10;
		int ge = intValue % 10;
		String s = "";
		// 万 is appended only by the highest nonzero place within the ten-thousands group, so a
		// value such as 30000000 gives "3千万".
		if (qianWan > 0) {
			s += qianWan + "千";
			if (baiWan == 0 && shiWan == 0 && wan == 0) {
				s += "万";
			}
		}
		if (baiWan > 0) {
			s += baiWan + "百";
			if (shiWan == 0 && wan == 0) {
				s += "万";
			}
		}

		if (shiWan > 0) {
			if (shiWan > 1)
				s += shiWan + "十";
			else
				s += "十";

			if (wan == 0) {
				s += "万";
			}
		}

		if (wan > 0) {
			s += wan + "万";
			// The "0" is added only when the units digit is nonzero, so 10005 becomes "1万05" while
			// 10000 stays "1万".
			if (qian == 0 && bai == 0 && shi == 0 && ge > 0) {
				s += "0";
			}
		}

		if (qian > 0) {
			s += qian + "千";

			if (bai == 0 && shi == 0 && ge > 0) {
				s += "0";
			}
		}

		if (bai > 0) {
			s += bai + "百";
			if (shi == 0 && ge > 0) {
				s += "0";
			}
		}

		// Written as "十" alone when the tens digit is 1, so 15 becomes "十5" rather than "1十5".
		if (shi > 0) {
			if (shi > 1)
				s += shi + "十";
			else
				s += "十";
		}

		if (ge > 0) {
			s += ge;
		}

		return s;
	}

	/**
	 * English counterpart of the Chinese branch of play. It uses the mary_ or henry_ prefix, the
	 * same two-decimal cache file name, and the same merge-then-play steps.
	 */
	public static void mergeEn(String amount)
		throws Exception{
		long time0 = System.currentTimeMillis();
		File dir = null;
		dir = MyApplication.app.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
		Log.d("dir", "" + dir.getPath());
		if (TextUtils.isEmpty(amount)) {
			return;
		}
		String preStr = "/mary_";
		if ("dalong".equals(Setting.get(MyApplication.app).soundPerson)) {
			preStr = "/henry_";
		}
		NumberFormat formater = new DecimalFormat("###0.00");
		String path = null;
		try {
			Log.d("str=",amount+"");
			path = dir.getPath() + preStr
					+ formater.format(Double.parseDouble(amount)) + ".mp3";
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		File mp3 = new File(path);
		if (!mp3.exists()) {
			// Tokens come from getSpeakMoneyEn. Word tokens map to their clips through the item
			// codes, and numeric tokens map to clips named after the number.
			List<String> strs = getSpeakMoneyEn(amount);
			Log.d("speakStr",strs.toString());
			if (strs == null)
				return;
			for (String strc : strs) {
				Log.d("sss==>", strc);
			}
			List<String> al = new ArrayList<>();
			al.add(dir.getPath() + preStr + "pre.mp3");
			// Tokens whose number falls outside the recorded set are skipped silently rather than
			// failing the merge.
			for (String s : strs) {
				int item = -1;
				switch (s) {
				case "hong_kong_dollar":
					item = 1;
					break;
				case "cent":
					item = 2;
					break;
				case "thousand":
					item = 0;
					break;
				case "and":
					item = 3;
					break;
				}
				switch (item) {
				case 0:
					al.add(dir.getPath() + preStr + "thousand.mp3");
					break;
				case 1:
					al.add(dir.getPath() + preStr + "hong_kong_dollar.mp3");
					break;
				case 2:
					al.add(dir.getPath() + preStr + "cent.mp3");
					break;
				case 3:
					al.add(dir.getPath() + preStr + "and.mp3");
					break;
				default:
					try {
						int index = Integer.parseInt(s);
						// only numbers that have their own recording
						if (index <= 20 || (index % 10 == 0 && index < 100)
								|| (index % 100 == 0 && index < 1000)) {
							al.add(dir.getPath() + preStr + index + ".mp3");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}

			}

			boolean allClipsExist = true;
			for (String str : al) {
				File file = new File(str);
				if (!file.exists()) {
					allClipsExist = false;
				}
			}
			if (!allClipsExist) {
				FileUtil.save();
			}
			SpeedUtil.mergeMP3(al, path, true);
		}
		System.out.println("time=" + (System.currentTimeMillis() - time0));
		SpeedUtil.playFile(path);
	}

	/**
	 * Splits the amount into dollars and cents and lists tokens in speaking order. For example
	 * "1234.56" gives [1, thousand, 200, and, 30, 4, hong_kong_dollar, and, 50, 6, cent]. Returns
	 * null for a null amount or one that fails to parse.
	 */
	public static List<String> getSpeakMoneyEn(String amount) {
		double damount = 0;
		int dollar;// 元
		int cent;// 分
		List<String> list = new ArrayList<>();
		int thousands;
		int h;
		int t;
		int o;
		if (amount != null) {
			try {
				damount = Double.parseDouble(amount.trim());
				dollar = (int) damount;

				// Rounding removes floating-point error from the multiplication; e.g. 1234.56 *
				// 100 % 100 is close to 56 and rounds to 56.
				cent = (int) Math.round(damount * 100 % 100);
				if (dollar != 0) {
					boolean preFlag;
					// Only thousands up to 999 are spoken, because the thousands count is reduced
					// with % 1000.
					if (dollar >= 1000) {
						thousands = dollar / 1000;
						h = thousands % 1000;
						if (h >= 100) {

							list.add(h / 100 + "00");
						}
						t = thousands % 100;
						if (t >= 20) {
							preFlag = list.size() > 0;
							if (preFlag) {
								list.add("and");
							}
							list.add(t / 10 + "0");
							o = t % 10;
							if (o != 0) {
								list.add(o + "");
							}
						} else if (t > 0) {
							preFlag = list.size() > 0;
							if (preFlag) {
								list.add("and");
							}
							list.add(t + "");
						}

						list.add("thousand");// 千
					}
					h = dollar % 1000;
					if (h >= 100) {
						list.add(h / 100 + "00");
					}
					t = h % 100;
					if (t >= 20) {
						preFlag = list.size() > 0;
						if (preFlag) {
							list.add("and");
						}
						list.add(t / 10 + "0");
						o = t % 10;
						if (o != 0) {
							list.add(o + "");
						}
					} else if (t > 0) {
						preFlag = list.size() > 0;
						if (preFlag) {
							list.add("and");
						}
						list.add(t + "");
					}
					list.add("hong_kong_dollar");// 元
				}
				// Cents are preceded by "and" only when dollar tokens came first, so "0.07" gives
				// just [7, cent].
				if (cent != 0) {
					boolean preFlag = list.size() > 0;
					if (preFlag) {
						list.add("and");
					}
					t = cent % 100;
					if (t >= 20) {
						list.add(t / 10 + "0");
						o = t % 10;
						if (o != 0) {
							list.add(o + "");
						}
					} else
						list.add(t + "");
					list.add("cent");// 分

				}
				return list;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
