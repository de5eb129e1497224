package metu.mobi.aareminder;

/**
 * Implementations receive the clicked WRater button as an int identifier.
 */
public interface WRater_OnClickButtonListener {
	/**
	 * The button has been clicked.
	 * 
	 * @param wRaterButton The button clicked.
	 */
	public void onClickButton( int wRaterButton );
}
