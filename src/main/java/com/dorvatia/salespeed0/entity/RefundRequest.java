/*
 * Records refund requests in table_refund_request and checks whether a trade had a recent request.
 * Because trade_key is the primary key, there is one row per trade.
 */
package com.dorvatia.salespeed0.entity;

import android.text.TextUtils;
import android.util.Log;

import com.dorvatia.salespeed0.utils.TimeUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.Serializable;

@Table(name = "table_refund_request")
public class RefundRequest implements Serializable {
    private static final long serialVersionUID = 4646687349037491688L;

    @Id(column = "trade_key")
    public String trade_key;
    @Column(column = "request_time")
    public String request_time;
    @Column(column = "refund_no")
    public String refund_no;

    /**
     * Returns null for a null DbUtils, a null or empty trade_key, no matching row, or a
     * DbException. The window bounds come from TimeUtil and are compared with the stored
     * request_time values, so they must use the same format for the range test to hold.
     */
    public static RefundRequest getRefund(DbUtils dbUtils, String trade_key){
        if (dbUtils == null || TextUtils.isEmpty(trade_key))
            return null;
        try {
            // only requests made within the last minute
            String StartTime = TimeUtil.getTime(-60);
            String EndTime   = TimeUtil.getNowTime();
            Selector selector = Selector.from(RefundRequest.class).where("trade_key", "=", trade_key)
                    .and("request_time", ">=", StartTime).and("request_time", "<=", EndTime);
            RefundRequest refund = dbUtils.findFirst(selector);
            if (refund != null) {
                Log.d("db refund", refund.toString());
                return refund;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString(){
        return "[" + trade_key + ":" + request_time + "]";
    }
}
