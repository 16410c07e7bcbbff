/*
 * Image helpers built on Android Bitmap and Canvas: cropping to a white-ringed round avatar,
 * overlapping two icons, greying, downscaling a picture file into the gallery output folder for
 * sharing, and encoding bitmaps as JPEG bytes or Base64 text. prepareShareUri ties the sharing
 * path together: it resolves the input Uri to a file, checks that it exists, calls saveScaledImage
 * and reports failures through ToastHelper with codes 1 and 2. Debug output goes through log,
 * which prints only when the application's debug flag is set.
 */
package com.zalralix.family.account;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.zalralix.cache.FileUtil;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理工具类
 */
public final class ImageUtil {

	/**
	 * 图片采样倍率
	 */
	public static int SAMPLE_SCALE = 7;

	/**
	 * 头像默认大小
	 */
	private static int AVATAR_SIZE = 250;
	
	/**
	 * 将Bitmap转为圆形，并且加上白边
	 * 
	 * @param bitmap
	 * @return
	 */
	public static Bitmap toCircleBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}

		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();

		// Center-crop to the shorter side: 400x300 gives w=300, x=50, y=0.
		if (bitmapWidth != bitmapHeight) {
			int w = Math.min(bitmapWidth, bitmapHeight);
			int x = (bitmapWidth - w) / 2;
			int y = (bitmapHeight - w) / 2;
			bitmap = Bitmap.createBitmap(bitmap, x, y, w, w);
		}
		// Scaled to 250x250 without filtering, so the image matches a circle of radius 125.
		bitmap = Bitmap.createScaledBitmap(bitmap, AVATAR_SIZE, AVATAR_SIZE,
				false);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		/**
		 * 产生一个比头像四周各大20像素的画布
		 */
		Bitmap circleBitmap = Bitmap.createBitmap(AVATAR_SIZE + 40, AVATAR_SIZE
				+ 40, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(circleBitmap);

		/**
		 * 首先绘制圆形
		 */
		canvas.drawCircle((AVATAR_SIZE + 40) / 2, (AVATAR_SIZE + 40) / 2,
				AVATAR_SIZE / 2, paint);

		/**
		 * 使用SRC_IN
		 */
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The circle drawn with the default opaque paint acts as a mask: SRC_IN keeps the avatar
		// only where those pixels are set, and the offset of 20 puts the 250-pixel image exactly
		// over the circle spanning 20 to 270 on the 290-pixel canvas.
		canvas.drawBitmap(bitmap, 20, 20, paint);

		/**
		 * 加上白边
		 */
		paint.setAntiAlias(true);
		paint.setARGB(255, 255, 255, 255);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(20);
		// The 20-pixel stroke is centered on radius 125, covering 115 to 135; DST_OVER paints it
		// beneath pixels already drawn, so only the 125 to 135 band shows as a 10-pixel white
		// ring, and the corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
		canvas.drawCircle((AVATAR_SIZE + 40) / 2, (AVATAR_SIZE + 40) / 2,
				AVATAR_SIZE / 2, paint);
		return circleBitmap;
	}

	
	/**
	 * 将两个Bitmap以水平方式合并为一个Bitmap
	 * 
	 * @param resultBm
	 *            左边的Bitmap
	 * @param attachBm
	 *            右边的Bitmap
	 * @return 合并后的bitmap对象
	 */
	public static Bitmap mergeBitmaps(Bitmap resultBm, Bitmap attachBm) {
		int width = FamilyApplication.getInstance()
				.getApplicationContext()
				.getResources()
				.getDimensionPixelOffset(R.dimen.gallery_icon_height);

		// Both inputs are squared to the dimension with filtering; aspect ratios are not kept, and
		// null inputs throw.
		resultBm = Bitmap.createScaledBitmap(resultBm, width, width, true);
		attachBm = Bitmap.createScaledBitmap(attachBm, width, width, true);

		Paint paint = new Paint();
		Bitmap bm = Bitmap.createBitmap(width + 20, width,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);

		paint.setAntiAlias(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		// attachBm goes at x=20 first, then resultBm at x=0 on top, so attachBm shows only as a
		// 20-pixel strip at the right edge, plus wherever resultBm is transparent.
		canvas.drawBitmap(attachBm, 20f, 0f, paint);
		canvas.drawBitmap(resultBm, 0f, 0f, paint);

		log(" width=" + width);
		log("bm width=" + bm.getWidth());
		return bm;
	}

	/**
	 * 将图片文件缩放后保存在相册输出目录，以时间戳命名
	 * 
	 * @param from
	 *            含路径的文件Uri
	 * @return 保存后的图片Uri
	 */
	public static Uri saveScaledImage(Uri from) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The first decode reads only the dimensions and allocates no pixels.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(from.getPath(), opt);
		int width = opt.outWidth;
		int height = opt.outHeight;
		log("width=" + width);
		log("height=" + height);
		int maxSide = width > height ? width : height;
		opt.inJustDecodeBounds = false;
		final int DESIRED_WIDTH = 600;
		// Integer division: an 1800x1200 photo gives 3, which the decoder rounds down to the power
		// of two 2, decoding at 900x600; a longest side under 1200 gives 0 or 1, both meaning no
		// subsampling.
		opt.inSampleSize = maxSide / DESIRED_WIDTH;
		// RGB_565 uses half the memory of ARGB_8888 and has no alpha, which the JPEG output would
		// drop anyway.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		log("inSampleSize=" + opt.inSampleSize);
		File retFile = null;
		try {
			Bitmap bmp = BitmapFactory.decodeFile(from.getPath(), opt);
			String originFileName = from.getLastPathSegment();
			int extIndex = originFileName.lastIndexOf(".");
			if (extIndex != -1) {
				originFileName.substring(0, extIndex);
			}
			long time = System.currentTimeMillis();
			// The file name is the current millisecond time with no extension.
			String fileName = String.valueOf(time);

			retFile = new File(FamilyApplication.galleryOutPath + "/"
					+ fileName);

			FileOutputStream out = new FileOutputStream(retFile);
			try {
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// Any failure, including a null bitmap from an unreadable file reaching compress or an
			// unwritable folder, returns null, which prepareShareUri reports as code 2.
			e.printStackTrace();
			return null;
		}
		Uri retUri = Uri.parse("file://" + retFile.getPath());
		log("retUri=" + retUri);
		return retUri;
	}

	private static void log(String string) {
		if (FamilyApplication.isDebug) {
			Log.d("ImageUtil", string);
		}
	}

	
	/**
	 * 将原图置灰
	 * 
	 * @param bitmap
	 * @return 灰图
	 */
	public static Bitmap toGrayscale(Bitmap bitmap) {
		log("getGrayBitmap");
		Bitmap grayBitmap = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(grayBitmap);
		Paint paint = new Paint();
		ColorMatrix colorMatrix = new ColorMatrix();
		// Saturation 0 turns each pixel into its gray level; the result is a new ARGB_8888 bitmap
		// of the same size and the input is left unchanged.
		colorMatrix.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(colorMatrix);
		paint.setColorFilter(f);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return grayBitmap;
	}

	/**
	 * 将uri对应的图片准备成可以分享的缩放图片Uri
	 * 
	 * @param sUri
	 */
	public static Uri prepareShareUri(Uri sUri) {
		log("share photo uri =" + sUri);
		Uri retUri = null;
		// A null input returns null with no toast.
		if (sUri != null) {
			Uri filePathUri = FileUtil.getRealPathUri(FamilyApplication
					.getInstance().getApplicationContext(), sUri);
			// An unresolvable Uri and a missing file both report code 1.
			if (filePathUri == null) {
				// 1: 文件不存在
				ToastHelper.showShareError(FamilyApplication.getInstance()
						.getApplicationContext(), 1);
			} else {
				File file = new File(filePathUri.getPath());
				if (!file.exists()) {
					ToastHelper.showShareError(FamilyApplication.getInstance()
							.getApplicationContext(), 1);
				} else {
					Uri sharePath = saveScaledImage(filePathUri);
					if (sharePath == null) {
						// 2: 转换失败
						ToastHelper.showShareError(FamilyApplication.getInstance()
								.getApplicationContext(), 2);
					} else {
						retUri = sharePath;
					}
				}
			}
		}
		return retUri;
	}

	/**
	 * 将bitmap转换为Base64字符串
	 * 
	 * @param bitmap
	 * @return
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		String result = null;
		ByteArrayOutputStream baos = null;
		if (bitmap != null) {
			// The result is null only for null input; otherwise at least an empty string is
			// returned.
			result = "";
			try {
				int bWidth = bitmap.getWidth();
				int bHeight = bitmap.getHeight();
				log("bitmapToBase64 bitmap width =" + bWidth);
				// Either side over 96 squashes the image to exactly 96x96, ignoring aspect ratio;
				// smaller bitmaps keep their size.
				if (bWidth > 96
						|| bHeight > 96) {
					bitmap = Bitmap.createScaledBitmap(bitmap,
							96, 96, false);
				}

				int quality = 90;
				// Re-encodes at quality 90, 80 and so on until the Base64 text is at most 8196
				// characters; after the pass at 10, quality reaches 0 and the loop stops,
				// returning that last text even if still longer. DEFAULT flags insert line breaks,
				// which count toward the length.
				do {

					baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
					baos.flush();
					baos.close();

					byte[] bitmapBytes = baos.toByteArray();
					result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
					log("bitmapToBase64 string length =" + result.length());
					quality -= 10;
				} while (result != null && result.length() > 8196 && quality > 0);

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(baos !=null)
				try {
					baos.flush();
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return result;
	}

	/**
	 * 将bitmap转换为byte[]
	 * 
	 * @param bitmap
	 * @return
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		byte[] bitmapBytes = null;
		ByteArrayOutputStream baos = null;

		if (bitmap != null) {

			try {
				baos = new ByteArrayOutputStream();
				// Full quality with no resizing; null input returns null.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				baos.flush();
				baos.close();

				bitmapBytes = baos.toByteArray();

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(baos !=null)
				try {
					baos.flush();
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		return bitmapBytes;
	}

}
