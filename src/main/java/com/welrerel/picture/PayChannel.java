/*
 * Lists the two ways to pay; payOrder sends the chosen name as payChannel.
 */
package com.welrerel.picture;

public enum PayChannel {
    ALI_PAY, WECHAT_PAY
}
