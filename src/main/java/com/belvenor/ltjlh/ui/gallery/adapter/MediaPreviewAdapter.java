/*
 * Preview pager adapter that reports zero pages and returns whatever recycled view it is given,
 * without creating or binding one.
 */
package com.belvenor.ltjlh.ui.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * desc: 图片预览适配器
 */

public class MediaPreviewAdapter extends RecyclingPagerAdapter {

  @Override
  public View getView(int position, View convertView, ViewGroup container) {
    return convertView;
  }

  @Override
  public int getCount() {
    return 0;
  }

}
