package cn.talrator.merchant.push;

/**
 * 推送消息类型定义
 */

public interface MessageType {
    /**
     * Values must equal the action codes in pushed messages. 0-1 are system, 10-16 order, 20
     * distribution.
     */
    int ACTION_SERTEM_NEW_APP = 0;//新的APP
    int ACTION_SERTEM_NEW_MSG = 1;//新的消息
    int ACTION_ORDER_NEW = 10;//新订单
    int ACTION_ORDER_ACCEPT = 11;//订单已接单
    int ACTION_ORDER_COURIER_ACCEPT = 12;//配送员接单了
    int ACTION_ORDER_SEND = 13;//配送员配送途中
    int ACTION_ORDER_SEND_COMPLETE = 14;//订单配送完成
    int ACTION_ORDER_CANCEL_SELLER = 15;//订单卖家取消
    int ACTION_ORDER_CANCEL_MEMBER = 16;//订单买家取消
    int ACTION_NEW_REQUEST_DISTRIBUTION = 20;//新的配送请求

}
