package com.game.good.common;

import android.widget.ImageView;

/**
 * One set of image settings for every row; the width and height are in pixels as given to
 * LayoutParams.
 */
class ImageListParam {
  public int[] images; // 画像
  
  public int imageWidth; // 画像: 幅
  public int imageHeight; // 画像: 高さ
  public int imagePadding; // 画像: パディング
  public ImageView.ScaleType imageScaleType; // 画像: スケールタイプ
}
