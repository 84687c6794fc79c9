/*
 * Answers whether a trade key or a trade query row is already stored in the local xUtils database.
 * isReceived checks NotifyInfo and then Order by primary key, and the hasOrder overloads check
 * only Order, by key or by four matching fields. A null database or empty key yields true, while a
 * DbException yields true in isReceived but false in both hasOrder methods.
 */
package com.dorvatia.salespeed0.utils;

import android.text.TextUtils;
import android.util.Log;

import com.dorvatia.salespeed0.entity.NotifyInfo;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.TradeQuery;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

public class Filter {

    /**
     * Order is queried only when no NotifyInfo row has this key, so a hit in either table returns
     * true.
     */
    public static boolean isReceived(DbUtils dbUtils, String trade_key) {
        if (dbUtils == null || TextUtils.isEmpty(trade_key)) {
            return true;
        }
        try {
            //notify
            NotifyInfo notify = dbUtils.findById(NotifyInfo.class, trade_key);
            if (notify != null) {
                Log.d("db notify", notify.toString());
                return true;
            } else {
                //order

                Order order = dbUtils.findById(Order.class, trade_key);
                if (order != null) {
                    Log.d("db order", order.toString());
                    return true;
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    public static boolean hasOrder(DbUtils dbUtils, String trade_key) {
        if (dbUtils == null || TextUtils.isEmpty(trade_key)) {
            return true;
        }
        try {
            Order order = dbUtils.findById(Order.class, trade_key);
            if (order != null) {
                Log.d("db order", order.toString());
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
            return false;

        }
        return false;
    }


    /**
     * A row matches only when trade_key, trade_status, cancel_num and refund_num all equal the
     * query's values, so an order whose status or counts changed reads as absent; a null
     * queryOrder throws NullPointerException.
     */
    public static boolean hasOrder(DbUtils dbUtils, TradeQuery.TradeQueryOrder queryOrder) {
        if (dbUtils == null || TextUtils.isEmpty(queryOrder.trade_key)) {
            return true;
        }
        try {

            Selector selector = Selector.from(Order.class).where("trade_key", "=", queryOrder.trade_key).and("trade_status", "=", queryOrder.trade_status).and("cancel_num", "=", queryOrder.cancel_num).and("refund_num", "=", queryOrder.refund_num);
            Order result = dbUtils.findFirst(selector);
            if (result != null) {
                Log.d("db order", result.toString());
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

}
