/*
 * Callback that receives the position of the image whose delete action was tapped.
 */
package cn.talrator.merchant.myInterface;

public interface OnDeleteClickListener {
    void onDeleteClick(int imagePosition);
}
