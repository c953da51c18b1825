/*
 * Product from search results, adding a count field and a selection flag that is set locally.
 */
package cn.talrator.merchant.model;

import java.io.Serializable;

public class GoodsInfoSearch extends GoodsInfo implements Serializable {

    public int already;
    /**
     * 是否被选中
     */
    public boolean isPickOn;

}
