/*
 * Callback SSBoardDialog runs when the board dialog is dismissed.
 */
package kr.co.sysavan.ssboard;

public abstract interface OnCloseListener
{
	public abstract void onClose();
}
