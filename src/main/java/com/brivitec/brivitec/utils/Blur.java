package com.brivitec.brivitec.utils;

import android.content.Context;
import android.graphics.Bitmap;

public class Blur {

	/**
	 * 返回模糊后的副本（横、竖两遍盒式模糊）
	 */
	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		boxBlur(pix, tmp, w, h, 1, w, radius);
		boxBlur(tmp, pix, h, w, w, 1, radius);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** 对 lines 条长为 len 的线各做一次盒式模糊；step 为线内相邻像素的间隔，lineStep 为相邻线起点的间隔 */
	private static void boxBlur(int[] src, int[] dst, int len, int lines, int step, int lineStep, int r) {
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			int a = 0, red = 0, g = 0, b = 0, count = 0;
			for (int i = 0; i <= Math.min(r, len - 1); i++) {
				int p = src[base + i * step];
				a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
				count++;
			}
			for (int i = 0; i < len; i++) {
				dst[base + i * step] = ((a / count) << 24) | ((red / count) << 16) | ((g / count) << 8) | (b / count);
				int out = i - r;
				if (out >= 0) {
					int p = src[base + out * step];
					a -= p >>> 24; red -= (p >> 16) & 0xff; g -= (p >> 8) & 0xff; b -= p & 0xff;
					count--;
				}
				int in = i + r + 1;
				if (in < len) {
					int p = src[base + in * step];
					a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
					count++;
				}
			}
		}
	}
}
