/*
 * Static helpers for a video app: they decode a hex-encoded, XOR-masked Base64 payload, turn
 * Chinese text into pinyin initials or full pinyin, build shuffled index lists, copy streams,
 * resolve storage paths and file names, map a source name to a logo drawable, open the ShareSDK
 * share sheet and check whether the app's process is in the foreground. Apart from the public
 * mutable flag, the methods share no state, so they can be called in any order. Decoding is the
 * only chain: decryptFlvcd turns hex pairs into bytes, transformFlvcd unmasks them, and the result
 * is Base64-decoded as UTF-8.
 */
package com.elritia.mobiletv.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Base64;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.elritia.mobiletv.R;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.melvetor.danmaku.util.StringUtils;

public class Util {
	public static int flag = 0;

	/**
	 * Eager singleton behind a private constructor, though every method shown is static and needs
	 * no instance.
	 */
	private static final Util instance = new Util();

	private Util() {
	}

	public static Util getInstance() {
		return instance;
	}

	public static String decryptFlvcd(String text) throws Exception {

		char[] chars = text.toCharArray();
		int len = text.length();
		// Two hex digits make one byte, so the input must have an even number of digits; an odd
		// length indexes past the char array.
		byte[] data = new byte[len >> 1];

		int index = 0;
		for (int i = 0; i < len;) {
			// High nibble first, then low: "4a" gives (4 << 4) | 10 = 74.
			int f = Character.digit(chars[i], 16) << 4;
			i++;
			f = f | Character.digit(chars[i], 16);
			i++;
			data[index] = (byte) (f & 0xff);
			index++;
		}

		// The unmasked bytes are Base64 text, not the final bytes, so they are decoded once more
		// before being read as UTF-8.
		String aText = new String(Base64.decode(transformFlvcd(data),
				Base64.DEFAULT), "utf-8");
		return aText;
	}

	private static byte[] transformFlvcd(byte[] aData) throws Exception {
		// 256字节XOR密钥（占位值）
		byte[] KEY_BYTES = new byte[256];

		byte[] out = new byte[aData.length];

		for (int i = 0; i < aData.length; i++) {
			// The 256-byte key repeats: byte 256 of the data is masked with key byte 0 again, byte
			// 257 with key byte 1, and so on.
			out[i] = (byte) (KEY_BYTES[(i % 256)] ^ aData[i]);
		}
		return out;
	}

	/**
	 * 获取length范围内不重复的随机数
	 */
	public static ArrayList<Integer> getDiffNO(int length) {
		// Returns a random ordering of every integer in 0..length-1, each exactly once; for length
		// 3 a result might be [2, 0, 1].
		ArrayList<Integer> tmpList = new ArrayList<Integer>();
		int[] tmpArray = new int[length];
		int tmp = 0;
		Random rnd = new Random();
		boolean[] booleanArray = new boolean[length];
		for (int i = 0; i < tmpArray.length; i++) {
			do {
				// Redraws until it hits an unused value, so the later picks need more draws as
				// fewer values stay free.
				tmp = rnd.nextInt(length);
			} while (booleanArray[tmp]);
			booleanArray[tmp] = true;
			tmpList.add(tmp);
		}
		return tmpList;
	}

	/**
	 * 将字符串转化为拼音首字母
	 * 
	 * @param chinese
	 *            字符串
	 * @return 每个字符的首字母小写
	 */
	public static String cn2FirstSpell(String chinese) {

		StringBuffer pybf = new StringBuffer();
		char[] arr = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		if (defaultFormat == null) {
			return chinese;
		}
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < arr.length; i++) {
			// Characters above 128 are treated as Chinese and reduced to the first letter of their
			// first pinyin reading; ASCII passes through unchanged.
			if (arr[i] > 128) {
				try {
					String[] temp = PinyinHelper.toHanyuPinyinStringArray(
							arr[i], defaultFormat);
					if (temp != null) {
						// For characters with several readings only temp[0] is used; a null result
						// adds nothing for that character.
						pybf.append(temp[0].charAt(0));
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				pybf.append(arr[i]);
			}
		}
		// Strips non-word characters, so "中国 TV!" becomes "zgtv" once the space and '!' are
		// removed and the text is lowercased.
		chinese = pybf.toString().replaceAll("\\W", "").trim().toLowerCase();
		return chinese;
	}

	/**
	 * 
	 * 将字符串转换为拼音
	 * 
	 * @param name
	 *            字符串
	 * @return 拼音字符串
	 */
	public static String cn2Spell(String name) {
		// Empty or null input returns null rather than an empty string.
		if (!StringUtils.isEmpty(name)) {
			char[] ca = name.replace(" ", "").toCharArray();
			String spell = "";
			String cpinyin = "";
			HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
			format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
			format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < ca.length; i++) {
				char c = Character.toLowerCase(ca[i]);
				try {
					// Takes the first reading of each character in lowercase without tone marks;
					// anything that throws falls to the catches below and keeps the character.
					cpinyin = PinyinHelper.toHanyuPinyinStringArray(c, format)[0];
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					// 字符如果转换失败，则保持不变
					e.printStackTrace();
					cpinyin = "" + c;
				} catch (Exception e) {
					// 字符如果转换失败，则保持不变
					cpinyin = "" + c;
				}
				// Turns the library's "u:" spelling into "v", so "绿茶" becomes "lvcha".
				spell = cpinyin.replace("u:", "v");
				sb.append(spell);
			}
			return sb.toString();
		} else {
			return null;
		}
	}

	/**
	 * 
	 * 检测字符串是否包含英文字母
	 * 
	 * @param name
	 *            字符串
	 * @return true/false
	 */
	public static boolean checkPinying(String name) {
		// Returns true if at least one ASCII letter appears anywhere; "(?i)" adds nothing beyond
		// the explicit a-zA-Z range.
		Pattern p = Pattern.compile("(?i)[a-zA-Z]");
		Matcher m = p.matcher(name);
		return m.find();
	}

	/**
	 * 拷贝Stream
	 */
	public static void CopyStream(InputStream input, OutputStream output) {
		// Copies in 1024-byte chunks until read returns -1; neither stream is closed here, so the
		// caller keeps ownership of both.
		try {
			byte[] buf = new byte[1024];

			// read() 读不到返回-1
			int bytesRead;
			// 循环读取
			while ((bytesRead = input.read(buf, 0, 1024)) != -1) {
				output.write(buf, 0, bytesRead);
			}
		} catch (Exception e) {

		}
	}

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()) ? true : false;
	}

	/*
	 * SDCard目录
	 */
	public static String getExtPath() {
		// Empty when no card is mounted, so callers that append a relative path then get that bare
		// relative path.
		String mExtPath = "";
		if (hasSDCard()) {
			mExtPath = Environment.getExternalStorageDirectory().getPath(); // 获取根目录
		}
		return mExtPath;
	}

	/*
	 * 应用内部文件目录
	 */
	public static String getPackagePath(Activity mActivity) {
		return mActivity.getFilesDir().toString();
	}

	/**
	 * 获取图片名称
	 */
	public static String getImageName(String url) {
		String imageName = "";
		if (url != null) {
			try {
				imageName = url.substring(url.lastIndexOf("/") + 1);
				// With no dot, indexOf returns -1 and substring throws; the catch then leaves the
				// whole last segment, so ".../pic" gives "pic".
				imageName = imageName.substring(0, imageName.indexOf("."));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return imageName;
	}

	/**
	 * 获取版本号名称
	 */
	public static String getVersionName(Context mContext) {

		String versionName = "";

		try {
			// Flag 0 asks only for the basic package info; the version stays empty if the package
			// lookup fails.
			versionName = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			DebugUtil.error("W.TV", e.getMessage());
		}

		return versionName;
	}

	/**
	 * 清空目录下所有的文件
	 * 
	 * @param localPathScreenCapture
	 *            相对于SDCard根目录的路径
	 */
	public static void clearFolder(String localPathScreenCapture) {
		// The relative path is appended directly to the storage root, so it must start with a
		// separator.
		File localFolder = new File(getExtPath() + localPathScreenCapture);
		if (localFolder.exists() && localFolder.isDirectory()) {
			File[] files = localFolder.listFiles();
			// Only the direct children are deleted; a subdirectory that still holds files is not
			// removed by File.delete.
			for (File file : files) {
				if (file.exists()) {
					DebugUtil.debug("delete file "
							+ localFolder.getAbsolutePath()
							+ localFolder.getName());
					file.delete();
				}
			}
		}
	}

	/**
	 * 获取源的图片ID
	 * 
	 * @param source_name
	 * @return 图片ID，未知的源返回0
	 */
	public static int getSourceImageId(String source_name) {
		// Names are tested in order and the first match wins: "乐视网" gives logo_letv, and a name
		// containing "PPTV" matches before the "PPS" test. Latin names are compared
		// case-insensitively through toUpperCase, unknown sources give 0, and a null name throws.
		return source_name.contains("腾讯") ? R.drawable.logo_tengxun
				: source_name.contains("爱奇艺") ? R.drawable.logo_iqiy
						: source_name.contains("乐视") ? R.drawable.logo_letv
								: source_name.contains("芒果") ? R.drawable.logo_mogo
										: source_name.toUpperCase().contains(
												"PPTV") ? R.drawable.logo_pptv
												: source_name.contains("搜狐") ? R.drawable.logo_sohu
														: source_name
																.contains("土豆") ? R.drawable.logo_tudou
																: source_name
																		.contains("优酷") ? R.drawable.logo_youku
																		: source_name
																				.contains("华数") ? R.drawable.logo_huasu
																				: source_name
																						.contains("风行") ? R.drawable.logo_fengxing
																						: source_name
																								.contains("56") ? R.drawable.logo_56
																								: source_name
																										.contains("百度") ? R.drawable.logo_baidu
																										: source_name
																												.contains("暴风") ? R.drawable.logo_baofeng
																												: source_name
																														.contains("迅雷") ? R.drawable.logo_xunleikk
																														: source_name
																																.toUpperCase()
																																.contains(
																																		"CNTV") ? R.drawable.logo_cntv
																																: source_name
																																		.toUpperCase()
																																		.contains(
																																				"PPS") ? R.drawable.logo_pps
																																		: source_name
																																				.contains("1905")
																																				|| source_name
																																						.contains("电影网") ? R.drawable.logo_1905
																																				: 0;
	}

	/**
	 * 分享
	 * 
	 * @param title
	 * @param imageurl
	 *            图片的本地路径
	 */
	public static void showShare(Context context, String title, String imageurl) {
		// Builds one share sheet around the caller's title and the image at a local path, with
		// fixed promotional text and download links, then shows it.
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setSilent(false);// 如果是自己实现回调函数，在这里将false改为true
		oks.setNotification(R.drawable.icon,
				context.getString(R.string.app_name));

		oks.setTitle(title);
		oks.setTitleUrl("http://download.example");
		// text是分享文本
		oks.setText("给你推荐个软件：WTV电视直播，电影、电视剧真的很全！下载地址：http://download.example");
		// imagePath是图片的本地路径
		oks.setImagePath(imageurl);
		oks.setUrl("http://download.example?from_app=wechat");
		oks.setComment("WTV电视直播不错，可以看很多电视直播");
		// site是分享此内容的网站名称
		oks.setSite(context.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://download.example");
		// 启动分享GUI
		oks.show(context);
	}

	/**
	 * 分享
	 * 
	 * @param context
	 * @param imageurl
	 *            图片的本地路径
	 */
	public static void showShare(Context context, String imageurl) {
		// Same sheet as the three-argument version, except that the title and promotional text are
		// fixed instead of taken from the caller.
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 分享时Notification的图标和文字
		oks.setSilent(false);// 如果是自己实现回调函数，在这里将false改为true
		oks.setNotification(R.drawable.icon,
				context.getString(R.string.app_name));

		// title标题
		oks.setTitle("这个软件太牛了！");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://download.example");
		// text是分享文本
		oks.setText("想看电视、电影、电视剧的，下了就知道，强烈推荐：WTV电视直播，下载地址：http://download.example");
		// imagePath是图片的本地路径
		oks.setImagePath(imageurl);// 确保SDcard下面存在此张图片

		oks.setUrl("http://download.example?from_app=wechat");
		oks.setComment("WTV电视直播不错，可以看很多电视直播");

		oks.setSite(context.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://download.example");
		// 启动分享GUI
		oks.show(context);
	}

	/**
	 * 判断应用是否在前台运行
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getPackageName();

		// The app counts as foreground when its process has foreground importance.
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null || appProcesses.isEmpty()) {
			return false;
		}

		// The process name has to equal the package name, so only the app's main process can count
		// as foreground.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& packageName.equals(appProcess.processName)) {
				return true;
			}
		}
		return false;
	}
}
