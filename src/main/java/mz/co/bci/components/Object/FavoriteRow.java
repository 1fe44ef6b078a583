/*
 * Holds the selection state of one favourite row: a checked flag, its position and a meter id,
 * plus two image views for the checked and unchecked look.
 */
package mz.co.bci.components.Object;

import android.widget.ImageView;

public class FavoriteRow 
{
	private ImageView checked;
	private ImageView unchecked;
	private boolean isChecked;
	private int index;
	/**
	 * Public as well as exposed by getter and setter, so it can be changed from either path.
	 */
	public int favoriteMeterId;
	
	public FavoriteRow(){}
	
	/**
	 * Leaves both image views null, so callers needing them must set them afterwards.
	 */
	public FavoriteRow(boolean isChecked, int index, int favoriteid)
	{
		this.isChecked = isChecked;
		this.index = index;
		this.favoriteMeterId = favoriteid;
	}
	
	/**
	 * Leaves favoriteMeterId at 0 because no id is passed here.
	 */
	public FavoriteRow(ImageView checked, ImageView unchecked,
			boolean isChecked, int index) 
	{
		this.checked = checked;
		this.unchecked = unchecked;
		this.isChecked = isChecked;
		this.index = index;
	}
	
	public boolean isChecked() { return isChecked; }
	public int getIndex() { return index; }
	public ImageView getChecked() { return checked; }
	public void setChecked(ImageView checked) { this.checked = checked; }
	public ImageView getUnchecked() { return unchecked; }
	public void setUnchecked(ImageView unchecked) { this.unchecked = unchecked; }
	public void setIsChecked(boolean isChecked) { this.isChecked = isChecked; }
	public int getFavoriteMeterId() { return favoriteMeterId; }
	public void setFavoriteMeterId(int favoriteMeterId) { this.favoriteMeterId = favoriteMeterId; }
	public void setIndex(int value) {index = value;}
}
