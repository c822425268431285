package com.brivitec.brivitec.utils;

import android.content.Context;

import com.brivitec.brivitec.DianzhuangApplication;

import java.io.File;

public class StorageUtil {

	/**
	 * 按类型返回一个已存在的目录：1 为待上传的图片，5 为拍照的临时文件
	 */
	public static String getDirByType(int type) {
		String name;
		switch (type) {
		case 1:
			name = "image";
			break;
		case 5:
			name = "camera";
			break;
		default:
			name = "type" + type;
			break;
		}
		Context context = DianzhuangApplication.getAppContext();
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		File dir = new File(base, name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
