/*
 * Renders a string into an opaque black-and-white QR bitmap with ZXing, using UTF-8 and the lowest
 * error-correction level. The white border is trimmed away, so the result can be smaller than the
 * size asked for. isPromotionUrl separately checks a URL for one host text and five query
 * parameters.
 */
package com.sellelor.uc.base.common;

import android.graphics.Bitmap;
import android.net.Uri;

import com.sellelor.uc.base.util.StringUtil2;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class QrCodeGenerator {
	/**
	 * 创建二维码位图
	 */
	public static Bitmap createQrBitmap(String url, int width, int height) {
		try {
			// 判断URL合法性
			if (url == null || "".equals(url)) {
				return null;
			}
			// 声明使用的字符集
			Map<EncodeHintType, Object> hst = new HashMap<EncodeHintType, Object>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
			// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,以免模糊,导致识别失败
			BitMatrix matrix = trimMatrix(new MultiFormatWriter().encode(url,
					BarcodeFormat.QR_CODE, width, height, hst));

			// After trimming these hold the matrix size, not the requested one, so the pixel array
			// and the bitmap follow the trimmed size.
			width = matrix.getWidth();
			height = matrix.getHeight();
			// 二维矩阵转为一维像素数组,也就是一直横着排了
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y)) {
						pixels[y * width + x] = 0xff000000;
					}
					else {
						pixels[y * width + x] = 0xffffffff;
					}

				}
			}

			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		}
		catch (WriterException e) {
			e.printStackTrace();
		}
		return null;

	}

	private static BitMatrix trimMatrix(BitMatrix original) {
		// rec holds the left, top, width and height of the set modules; cells are copied from
		// offset (rec[0], rec[1]) into a new matrix that starts at 0,0.
		int[] rec = original.getEnclosingRectangle();
		int resWidth = rec[2] + 1;
		int resHeight = rec[3] + 1;

		BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
		resMatrix.clear();
		for (int i = 0; i < resWidth; i++) {
			for (int j = 0; j < resHeight; j++) {
				if (original.get(i + rec[0], j + rec[1]))
					resMatrix.set(i, j);
			}
		}
		return resMatrix;
	}
	
	public static boolean isPromotionUrl(String url) {
		if (StringUtil2.isEmpty(url)) {
			return false;
		}
		
		Uri uri = Uri.parse(url);
		// contains checks the whole URL text, not just the host, and all five parameters must be
		// present for a true result.
		if (url.contains("promotion.conference.example")
				&& uri.getQueryParameter("customer_code") != null
				&& uri.getQueryParameter("profile_id") != null
				&& uri.getQueryParameter("site_id") != null
				&& uri.getQueryParameter("client_type") != null
				&& uri.getQueryParameter("product_name") != null) {
			return true;
		}
		else {
			return false;
		}
	}
}
