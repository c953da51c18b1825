package cn.talrator.merchant.view.pullableview;

/**
 * Content of a PullToRefreshLayout: tells whether a pull may start in each direction.
 */
public interface Pullable {
    /**
     * True when the content is at its top, so a pull down means refresh.
     */
    boolean canPullDown();

    /**
     * True when the content is at its bottom, so a pull up means load more.
     */
    boolean canPullUp();
}
