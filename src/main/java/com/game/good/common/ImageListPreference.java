/*
 * A ListPreference whose dialog shows an image beside each entry. The constructor reads custom
 * attributes: a list of image paths, each cut to its file name without extension and resolved to a
 * drawable resource ID, plus width, height, padding and scale type, each with a default. When the
 * dialog is built, onPrepareDialogBuilder reads the stored value, finds its index among the entry
 * values and installs an ImageListAdapter with that row checked. This preference is registered as
 * the dialog's click listener.
 */
package com.game.good.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.game.good.canfield.R;

public class ImageListPreference extends ListPreference {
  // 定数
	public static final int DEFAULT_CHECKED_INDEX = 1; // デフォルトの選択肢番号
	public static final int DEFAULT_IMAGE_WIDTH = 100; // デフォルトの画像の横幅
	public static final int DEFAULT_IMAGE_HEIGHT = 100; // デフォルトの画像の縦幅
  public static final int DEFAULT_IMAGE_PADDING = 10; // デフォルトの画像にあるパディングサイズ

  ImageListParam param = new ImageListParam();

  /*
   * コンストラクタ
   */
  public ImageListPreference(Context context, AttributeSet attrs) {
    super(context, attrs);

    // 画像を保持するための属性値を取得します。
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageListPreference);
    
    // 画像の選択肢の値を取得
    CharSequence[] entryValues = a.getTextArray(R.styleable.ImageListPreference_images);
    // 画像決定
    param.images = new int[entryValues.length];
    for (int i = 0; i < entryValues.length; i++) {
      String name = String.valueOf(entryValues[i]);
      // A path such as "res/drawable/card_back.png" gives "card_back". A name with no dot after
      // the last slash makes substring throw.
      String drawableName = name.substring(name.lastIndexOf("/") + 1, name.lastIndexOf("."));
      // getIdentifier returns 0 when no drawable of that name exists in this package.
      param.images[i] = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }
    // 画像の横幅をリソースから取得します。
    param.imageWidth = a.getInt(R.styleable.ImageListPreference_imageWidth, DEFAULT_IMAGE_WIDTH);
    // 画像の縦幅をリソースから取得します。
    param.imageHeight = a.getInt(R.styleable.ImageListPreference_imageHeight, DEFAULT_IMAGE_HEIGHT);
    // 画像のパディングをリソースから取得します。
    param.imagePadding = a.getInt(R.styleable.ImageListPreference_imagePadding, DEFAULT_IMAGE_PADDING);
    // 画像のスケールタイプ
    String scaleType = a.getString(R.styleable.ImageListPreference_imageScaleType);
    param.imageScaleType = getScaleTypeValue(scaleType);
    
    // 属性値の取得を終了します。
    a.recycle();
  }

  @Override
  protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    // アダプタを作成して登録します。
    String defaultValue = String.valueOf(ImageListPreference.DEFAULT_CHECKED_INDEX);
    String value = getSharedPreferences().getString(getKey(), defaultValue);
    // This is -1 when the stored value is not among the entry values.
    int checkedIndex = findIndexOfValue(value);

    ImageListAdapter adapter = new ImageListAdapter(
        getContext(),
        R.layout.image_list,
        getEntries(),
        param,
        checkedIndex);

    // The adapter is set before the superclass prepares the rest of the builder, with this
    // preference as the listener for clicked positions.
    builder.setAdapter(adapter, this);
    super.onPrepareDialogBuilder(builder);
  }
  
  /*
   * スケールタイプ判定
   */
  ImageView.ScaleType getScaleTypeValue(String scaleType) {
    // A missing attribute gives CENTER, as does any unrecognised name; the matching is
    // case-sensitive.
    if (scaleType == null) {
      return ImageView.ScaleType.CENTER;
    }
    
    if (scaleType.equals("center")) {
      return ImageView.ScaleType.CENTER;
    }
    else if (scaleType.equals("centerCrop")) {
      return ImageView.ScaleType.CENTER_CROP;
    }
    else if (scaleType.equals("centerInside")) {
      return ImageView.ScaleType.CENTER_INSIDE;
    }
    else if (scaleType.equals("fitCenter")) {
      return ImageView.ScaleType.FIT_CENTER;
    }
    else if (scaleType.equals("fitEnd")) {
      return ImageView.ScaleType.FIT_END;
    }
    else if (scaleType.equals("fitStart")) {
      return ImageView.ScaleType.FIT_START;
    }
    else if (scaleType.equals("fitXY")) {
      return ImageView.ScaleType.FIT_XY;
    }
    else if (scaleType.equals("matrix")) {
      return ImageView.ScaleType.MATRIX;
    }

    return ImageView.ScaleType.CENTER;
  }
}
