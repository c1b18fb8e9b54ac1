package com.garvalio.bubbles.wallpapers;

/**
 * Told which item of a list or grid was clicked.
 */
public interface ItemClickListener {
  void onItemClick(int position);
}
