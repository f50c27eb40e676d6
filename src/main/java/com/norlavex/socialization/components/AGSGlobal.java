/*
 * Declares the three outcomes an order notification can report to the game.
 */
package com.norlavex.socialization.components;

public class AGSGlobal {
    /**
     * 订单通知结果：成功，失败，稍后重发
     */
    public enum AGSOperationCode {
        SubmitSuccess, SubmitFailed, SubmitAgain
    }
}
