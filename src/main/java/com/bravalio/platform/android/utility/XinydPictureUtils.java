package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bravalio.platform.android.Constant;

import java.io.File;

public class XinydPictureUtils {

    /** The drawable of that name in Constant.resPackageName's resources. */
    public static Drawable getDrawableFromResource(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "drawable", Constant.resPackageName);
        return activity.getResources().getDrawable(id, activity.getTheme());
    }

    /** An image file as a drawable; null when it is missing or no image. */
    public static Drawable getDrawable(String dir, String fileName) {
        File file = new File(dir, fileName);
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        return bitmap == null ? null : new BitmapDrawable(Constant.activity.getResources(), bitmap);
    }
}
