package com.garvalio.bubbles.wallpapers;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the given spacing between the cells of a grid: half of it on each side of every cell.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
  private final int halfSpacing;

  public SpacingDecoration(Context context, float dp) {
    halfSpacing = Math.round(dp * context.getResources().getDisplayMetrics().density / 2);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
      RecyclerView.State state) {
    outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
  }
}
