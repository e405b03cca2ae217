/*
 * Decodes, rotates, downloads and resizes bitmaps through static helpers. It also acts as a
 * ResponseCallback that turns a raw response buffer into an ApiResponse and passes it on to a
 * Listener. Each decode path reads the image bounds first and picks a full or a subsampled decode
 * from them; on OutOfMemoryError it falls back to the bundled default image. For the callback
 * side, onStart must run before parseResponse, because it sets the flag that decides whether the
 * buffer is decrypted. The parsed ApiResponse then goes through onSuccess, and failures go through
 * onError.
 */
package com.um.ushow.main.file;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.view.WindowManager;

import com.library.youshow.R;
import com.um.ushow.main.CipherUtil;
import com.um.ushow.main.UShow;
import com.um.ushow.main.response.ApiResponse;
import com.um.ushow.main.response.BaseJsonParser;
import com.um.ushow.main.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageDecoder implements ResponseCallback
{
	/**
	 * context, callback and parserClass are set once in the constructor; useEncryption is
	 * rewritten by every onStart call.
	 */
	private Context context;
	private Listener callback;
	private String key;
	private boolean useEncryption = false;
	private Class<? extends BaseJsonParser> parserClass;

	private ImageDecoder(Context context, String key, Listener callback, Class<? extends BaseJsonParser> cls)
	{
		this.context = context;
		this.callback = callback;
		// Keeps key non-null by storing an empty string when none is given, so later code never
		// sees null here.
		if (!TextUtils.isEmpty(key))
			this.key = key;
		else
			this.key = "";
		this.parserClass = cls;
	}
	
	public ImageDecoder(Listener callback, Context context, Class<? extends BaseJsonParser> cls)
	{
		this(context, null, callback, cls);
	}
	
	/**
	 * Returns null when decoding throws an Exception, and the default placeholder bitmap on
	 * OutOfMemoryError.
	 */
	public static Bitmap decodeFile(String f)
	{
		Bitmap b = null;
		try
		{
			BitmapFactory.Options o = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
			// size can be checked cheaply.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(f, o);
			final int RGB_BITS = 24;
			final int MEMORY_SIZE = 3;
			int width = o.outWidth;
			int height = o.outHeight;
			int bitCount = RGB_BITS;
			// Estimates megabytes at 24 bits per pixel using integer division. For 1000x1000 this
			// is 24,000,000/8/1024/1024 = 2, which is below 3, so the file is decoded in full. For
			// 2000x1500 the result is 8, so the file goes through decodeScaled instead.
			int memory = width * height * bitCount / 8 / 1024 / 1024;
			if (memory < MEMORY_SIZE)
			{
				b = BitmapFactory.decodeFile(f);
			}
			else
			{
				b = decodeScaled(UShow.appContext, f);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			b = null;
		}
		catch (OutOfMemoryError oom)
		{
			oom.printStackTrace();
			b = loadDefaultBitmap();
		}
		return b;
	}
	
	/**
	 * Decodes a file subsampled toward the requested size, then corrects its EXIF rotation.
	 */
	public static Bitmap decodeSampled(String uri, int requestWidth, int requestHeight)
	{
		Bitmap b = null;
		final String TAG = "ImageWorker";
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(uri, options);
			int srcHeight = options.outHeight;
			int srcWidth = options.outWidth;

			int sampleSize = 1;
			int dstWidth = requestWidth;
			int dstHeight = requestHeight;

			if (srcHeight > dstHeight || srcWidth > dstWidth)
			{
				// Takes the larger rounded ratio so both sides fit near the request. For a
				// 4000x3000 source and a 1080x1920 request, the ratios round to 4 and 2, so the
				// sample size is 4 and the decode is about 1000x750.
				sampleSize = Math.max(
					Math.round((float) srcHeight / (float) dstHeight),
					Math.round((float) srcWidth / (float) dstWidth));
			}
			Logger.log(TAG, "processBitmap calcSampleSize=" + sampleSize + " dstWidth=" + dstWidth + " dstHeight" + dstHeight + " width" + srcWidth + " height=" + srcHeight);

			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;

			b = BitmapFactory.decodeFile(uri, options);

			// The rotation is read after decoding because BitmapFactory ignores EXIF orientation;
			// rotateBitmap returns a new rotated copy.
			int angle = readExifRotation(uri);
			if(angle != 0)
			{
				b = rotateBitmap(angle,b);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			b = null;
		}
		catch (OutOfMemoryError oom)
		{
			oom.printStackTrace();
			b = loadDefaultBitmap();
		}
		return b;
	}
	
	/**
	 * Uses the default display size as the bound. Images larger than the screen on either side go
	 * through decodeSampled; smaller ones are decoded at full size and then rotated.
	 */
	public static Bitmap decodeScaled(Context context, String uri)
	{
		Bitmap b = null;
		try
		{
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(uri, options);

			int srcWidth = options.outWidth;
			int srcHeight = options.outHeight;

			int destWidth = width;
			int destHeight = height;

			if (srcWidth > destWidth || srcHeight > destHeight)
			{
				b = decodeSampled(uri, width, height);
			}
			else
			{
				// The same options object is reused, so bounds-only mode must be switched off or
				// the decode would return no pixels.
				options.inJustDecodeBounds = false;
				b = BitmapFactory.decodeFile(uri, options);
				int angle = readExifRotation(uri);
				if(angle != 0)
				{
					b = rotateBitmap(angle,b);
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			b = null;
		}
		catch (OutOfMemoryError oom)
		{
			oom.printStackTrace();
			b = loadDefaultBitmap();
		}
		return b;
	}
	
	public static boolean fileExists(String fileName)
	{
		boolean result = false;
		if (!TextUtils.isEmpty(fileName))
		{
			File file = new File(fileName);
			result = file.exists();
		}
		return result;
	}

	/**
	 * Returns false when the file is absent or the delete fails; exceptions are printed, not
	 * thrown.
	 */
	public static boolean deleteFile(String fileName)
	{
		boolean result = false;
		try
		{
			File file = new File(fileName);
			if (file.exists())
				result = file.delete();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns null when the asset is missing or cannot be decoded as a bitmap.
	 */
	public static BitmapDrawable loadAssetDrawable(Context context, String path)
	{
		BitmapDrawable d = null;
		AssetManager am = context.getResources().getAssets();
		try
		{
			InputStream is = am.open(path);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			if (bitmap != null)
				d = new BitmapDrawable(bitmap);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return d;
	}

	/**
	 * Returns null for any non-200 status or any exception; the connection is disconnected on both
	 * normal paths.
	 */
	public static Bitmap downloadBitmap(String url)
	{
		HttpURLConnection con = null;
		InputStream is = null;
		Bitmap bitmap = null;
		try
		{
			URL myFileUrl = new URL(url);
			con = (HttpURLConnection) myFileUrl.openConnection();
			con.setRequestMethod("GET");
			int status = con.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK)
			{
				is = con.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
				con.disconnect();
			}
			else
			{
				con.disconnect();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			bitmap = null;
			try
			{
				if (is != null)
					is.close();
			}
			catch (IOException e2)
			{
				e2.printStackTrace();
			}
		}
		return bitmap;
	}
	
	/**
	 * Scales the downloaded image down, keeping its aspect ratio, so it fits the bounds; images
	 * already within bounds are returned as they are.
	 */
	public static Bitmap downloadScaled(String url, int maxWidth, int maxHeight)
	{
		Bitmap result = null;
		try
		{
			Bitmap bitmap = downloadBitmap(url);
			if (bitmap == null) 
				result = null;
			else
			{
				int height = bitmap.getHeight();
				int width = bitmap.getWidth();
				// Landscape images are checked against maxWidth x maxHeight, while portrait and
				// square ones use the swapped bounds. With bounds 800x600, a 1200x900 image gets
				// ratio 0.667 and becomes 800x600, and a 900x1200 image becomes 600x800.
				if(width > height)
				{
					if (width > maxWidth || height > maxHeight) 
					{
						float ratio = Math.min((float)maxWidth / (float)width, (float)maxHeight / (float)height);
						Matrix matrix = new Matrix();
						matrix.postScale(ratio, ratio);
						result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
						// createBitmap can return the source itself; it is recycled only when a
						// new bitmap was made, otherwise the result would be destroyed.
						if (bitmap != result) 
						{
							bitmap.recycle();
							bitmap = null;
						}
					}
					else 
					{
						result = bitmap;
					}
				}
				else
				{
					if (width > maxHeight || height > maxWidth) 
					{
						float ratio = Math.min((float)maxHeight / (float)width, (float)maxWidth / (float)height);
						Matrix matrix = new Matrix();
						matrix.postScale(ratio, ratio);
						result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
						if (bitmap != result) 
						{
							bitmap.recycle();
							bitmap = null;
						}
					}
					else 
					{
						result = bitmap;
					}
				}
			}
		} 
		catch (OutOfMemoryError oom) 
		{
			oom.printStackTrace();
			result = loadDefaultBitmap();
		}
		return result;
	}
	
	/**
	 * Builds the placeholder from R.drawable.imagewall_default using the application context;
	 * returns null if even that runs out of memory.
	 */
	public static Bitmap loadDefaultBitmap()
	{
		Bitmap bitmap = null;
		try
		{
			Drawable drawable = UShow.appContext.getResources().getDrawable(R.drawable.imagewall_default);
			bitmap = drawableToBitmap(drawable);	
		}
		catch (OutOfMemoryError oom)
		{
			oom.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
	
	public static Bitmap rotateBitmap(int angle,Bitmap bitmap)
	{
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);

	}
	
	/**
	 * Maps only the three pure rotation tags to 90, 180 or 270. Every other orientation, and any
	 * read error, gives 0.
	 */
	public static int readExifRotation(String fileName)
	{
		int angle = 0;
		try
		{
			ExifInterface exifInterface = new ExifInterface(fileName);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
			switch (orientation)
			{
			case ExifInterface.ORIENTATION_ROTATE_90:
				angle = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				angle = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				angle = 270;
				break;
			}
		} 
        catch (IOException e)
		{
			e.printStackTrace();
		}
		return angle;
	}
	
	/**
	 * A BitmapDrawable yields its own bitmap, and a nine-patch is drawn onto a new bitmap at its
	 * intrinsic size. Any other drawable type, or an exception, gives null.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable)
	{
		Bitmap bitmap = null;
		try
		{
			if (drawable instanceof BitmapDrawable)
			{
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				return bitmapDrawable.getBitmap();
			}
			else if (drawable instanceof NinePatchDrawable)
			{
				bitmap = Bitmap.createBitmap(
						drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight(),
						drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
								: Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(bitmap);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				drawable.draw(canvas);
				return bitmap;
			}
		}
		catch (Exception e)
		{
			bitmap = null;
		}
		return bitmap;
	}
	
	/**
	 * Returns null when decoding, JSON parsing or any other step throws.
	 */
	@Override
	public final Object parseResponse(ByteBuffer buffer, String enc)
	{
		String jsonString = null;
		ApiResponse response = null;
		try
		{
			byte[] bytes = buffer.array();
			// A position of 0 is read as a flipped buffer whose data ends at limit; otherwise the
			// data is taken to end at the write position. Either way, 120 written bytes give a
			// length of 120.
			int len = buffer.position() == 0 ? buffer.limit() : buffer.position();
			byte[] b;
			// Decryption runs only after onStart(true), and it reads the bytes as text in the
			// platform default charset.
			if (useEncryption && context != null && key != null)
			{
				b = CipherUtil.decrypt(CipherUtil.hashKey(CipherUtil.hashKey(UShow.cipherKey)), new String(bytes, 0, len)); 
				jsonString = new String(b);
			}
			else
			{
				jsonString = new String(bytes, 0, len, enc);
			}

			
			Logger.log("BaseInPacket", jsonString);

			
			JSONObject json  = new JSONObject(jsonString);

			// errcode, ret and msg are required; if any is missing, getInt or getString throws a
			// JSONException and the method returns null.
			final int errCode = json.getInt("errcode");
			final int ret = json.getInt("ret");
			final String msg = json.getString("msg");
			// Stays null when there is no "data" member, or when building or filling the parser
			// instance fails.
			Object object = null;
			if (json.has("data"))
			{
				final JSONObject jsonObject = json.getJSONObject("data");
				if (!TextUtils.isEmpty("") && jsonObject.has(""))
				{
					final JSONArray userListInfo = jsonObject.getJSONArray("");
					final int listLength = userListInfo.length();
					if (listLength > 0)
					{
						final Object[] array = new Object[listLength];
						for (int i = 0; i < listLength; i++)
						{
							final JSONObject m = userListInfo.getJSONObject(i);
							Object result = null;
							try
							{
								result = parserClass.newInstance();
								((BaseJsonParser)result).parser(m);
								array[i] = result;
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						object = array;
					}
				}
				else if (parserClass != null)
				{
					try
					{
						object = parserClass.newInstance();
						((BaseJsonParser)object).parser(jsonObject);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			response = new ApiResponse(errCode, ret, msg, object);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return null;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

		return response;
	}

	/**
	 * Drops responses whose errorCode is 1, so the listener never hears of them. A null response
	 * still reaches the listener.
	 */
	@Override
	public final void onSuccess(Object response, int responseCode)
	{
		
		if (null != response)
			if (((ApiResponse) response).errorCode == 1 ) {
				return;
			}

		if (callback != null)
		{
			// Exceptions from the listener are caught, so they do not propagate into the caller.
			try
			{
				callback.onResult((ApiResponse) response, responseCode);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Every error is reported to the listener as onTimeout, whatever its code or message.
	 */
	@Override
	public final void onError(int errorCode, String errorMessage, int responseCode)
	{
		if (callback != null)
		{
			try
			{
				callback.onTimeout();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}	
	}

	/**
	 * Stores whether the coming response is encrypted; parseResponse reads this flag.
	 */
	@Override
	public final void onStart(boolean isStream)
	{
		this.useEncryption = isStream;
	}
	
}
