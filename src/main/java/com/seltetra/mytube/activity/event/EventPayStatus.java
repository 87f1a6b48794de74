/*
 * Event holding just a payment result code, fixed at construction.
 */
package com.seltetra.mytube.activity.event;

public class EventPayStatus {

    public EventPayStatus(int errCode){
        this.ErrCode = errCode;
    }

    public int ErrCode;
}
