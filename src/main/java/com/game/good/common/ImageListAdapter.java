/*
 * Supplies the rows of the image list dialog. Each row shows the image at the same position in
 * param.images, sized, padded and scaled from param, beside a checked text label taken from the
 * adapter's items. Only the row at checkedIndex is checked. Rows are inflated once from
 * R.layout.image_list and reused through a ViewHolder stored in the view's tag.
 */
package com.game.good.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.game.good.canfield.R;

class ImageListAdapter extends ArrayAdapter<CharSequence> {
  ImageListParam param; // パラメータ
  /**
   * If this is -1 (ListPreference.findIndexOfValue's result when the value is not found), no row
   * is checked.
   */
  int checkedIndex; // 選択肢

  public ImageListAdapter(Context context, int layout, CharSequence[] objects, ImageListParam param, int checkedIndex) {
    // getView inflates R.layout.image_list itself; the layout given here is only passed on to
    // ArrayAdapter.
    super(context, layout, objects);
    this.param = param;
    this.checkedIndex = checkedIndex;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final ViewHolder holder;
    if (convertView == null) {
      // The context is cast to Activity to reach its inflater, so a non-Activity context throws
      // ClassCastException.
      convertView = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.image_list, parent, false);
      
      holder = new ViewHolder();
      holder.image = (ImageView)convertView.findViewById(R.id.image);
      holder.checkedText = (CheckedTextView)convertView.findViewById(R.id.checked_text);
      
      convertView.setTag(holder);
    }
    else {
      holder = (ViewHolder)convertView.getTag();
    }
    
    // 画像設定
    holder.image.setImageResource(param.images[position]);
    // 画像サイズ設定
    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(param.imageWidth, param.imageHeight);
    holder.image.setLayoutParams(lp1);
    // 画像パディング設定
    holder.image.setPadding(param.imagePadding, param.imagePadding, param.imagePadding, param.imagePadding);
    // 画像: スケールタイプ
    holder.image.setScaleType(param.imageScaleType);

    // ラベル設定
    holder.checkedText.setText(getItem(position));
    
    // 選択状態の設定
    if (position == checkedIndex) {
      // 選択状態
      holder.checkedText.setChecked(true);
    } else {
      // 非選択状態
      holder.checkedText.setChecked(false);
    }

    return convertView;
  }    

  // 表示領域保持クラス
  static class ViewHolder {
    private ImageView image;
    private CheckedTextView checkedText;
  }
}
