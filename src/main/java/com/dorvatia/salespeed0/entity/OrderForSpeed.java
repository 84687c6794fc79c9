/*
 * Keeps payment orders in the local table table_order_for_speed through the xUtils DbUtils held in
 * MyApplication.dbUtil, keyed by trade_key. getFirstOrderForSpeed takes rows out one at a time: it
 * reads the first row and deletes it before returning it, and countOrderForSpeed reports how many
 * rows remain. The two copy methods convert between this row type and Order field by field. A
 * field added to either class has to be added to both copy methods by hand.
 */
package com.dorvatia.salespeed0.entity;

import com.dorvatia.salespeed0.MyApplication;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.exception.DbException;

import java.io.Serializable;

@Table(name = "table_order_for_speed")
public class OrderForSpeed implements Serializable {
    private static final long serialVersionUID = -4241116161809317100L;

    /**
     * The primary key, so the table holds at most one row per trade_key; getFirstOrderForSpeed
     * also deletes by this value.
     */
    @Id(column = "trade_key")
    public String trade_key;

    @Column(column = "total_fee")
    public String total_fee;
    @Column(column = "gmt_payment")
    public String gmt_payment;
    @Column(column = "trade_no")
    public String trade_no;
    @Column(column = "refer_no")
    public String refer_no;
    @Column(column = "subject")
    public String subject;
    @Column(column = "out_trade_no")
    public String out_trade_no;
    @Column(column = "payType")
    public String payType;

    @Column(column = "return_char")
    public String return_char;
    @Column(column = "return_status")
    public String return_status;

    @Column(column = "sign")
    public String sign;

    @Column(column = "user_confirm_key")
    public String userConfirmKey;

    @Column(column = "date")
    public String date;
    @Column(column = "time")
    public String time;
    @Column(column = "gmt_time")
    public String gmt_time;
    @Column(column = "push_time")
    public String push_time;

    @Column(column = "update_time")
    public String update_time;
    @Column(column = "update_date")
    public String update_date;

    /**
     * These defaults only hold for instances built with new; both copy methods overwrite
     * trade_status and cancel_num with whatever the source holds, including null.
     */
    @Column(column = "trade_status")
    public String trade_status = "TRADE_SUCCESS";
    @Column(column = "cancel_num")
    public String cancel_num  = "0";
    @Column(column = "refund_num")
    public String refund_num = "0";

    /**
     * Reads the first row and removes it, so repeated calls return different rows until the table
     * is empty. Returns null when the table is empty, when the row's trade_key is null (the row is
     * then left in place), or on a DbException. If the delete throws after the read succeeded, the
     * row stays stored and null is returned.
     */
    public static OrderForSpeed getFirstOrderForSpeed(){
        try {
            OrderForSpeed orderForSpeed  = MyApplication.dbUtil.findFirst(OrderForSpeed.class);
            if (orderForSpeed != null && orderForSpeed.trade_key != null){
                MyApplication.dbUtil.deleteById(OrderForSpeed.class, orderForSpeed.trade_key);
                return orderForSpeed;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A DbException is logged and reported as 0, the same value an empty table gives.
     */
    public static long countOrderForSpeed() {
        try {
            return MyApplication.dbUtil.count(OrderForSpeed.class);
        } catch (DbException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Builds a new OrderForSpeed from an Order and returns null for a null input; the string
     * fields share the same references.
     */
    public static OrderForSpeed copyOrderToOrderForSpeed(Order order){
        if (order == null){
            return null;
        }
        OrderForSpeed ofs = new OrderForSpeed();
        ofs.return_status = order.return_status;
        ofs.return_char = order.return_char;
        ofs.trade_key = order.trade_key;
        ofs.total_fee = order.total_fee;
        ofs.out_trade_no = order.out_trade_no;
        ofs.payType = order.payType;
        ofs.gmt_payment = order.gmt_payment;
        ofs.sign = order.sign;
        ofs.time = order.time;
        ofs.push_time = order.push_time;
        ofs.gmt_time = order.gmt_time;
        ofs.date = order.date;
        ofs.trade_no = order.trade_no;
        ofs.refer_no = order.refer_no;
        ofs.subject = order.subject;
        ofs.userConfirmKey = order.userConfirmKey;
        ofs.trade_status = order.trade_status;
        ofs.cancel_num = order.cancel_num;
        ofs.update_time = order.update_time;
        ofs.update_date = order.update_date;
        return ofs;
    }

    /**
     * Reverse of copyOrderToOrderForSpeed with the same field list; a null input gives null.
     */
    public static Order copyOrderForSpeedToOrder(OrderForSpeed ofs){
        if (ofs == null){
            return null;
        }
        Order order = new Order();
        order.return_status = ofs.return_status;
        order.return_char = ofs.return_char;
        order.trade_key = ofs.trade_key;
        order.total_fee = ofs.total_fee;
        order.out_trade_no = ofs.out_trade_no;
        order.payType = ofs.payType;
        order.gmt_payment = ofs.gmt_payment;
        order.sign = ofs.sign;
        order.time = ofs.time;
        order.push_time = ofs.push_time;
        order.gmt_time = ofs.gmt_time;
        order.date = ofs.date;
        order.trade_no = ofs.trade_no;
        order.refer_no = ofs.refer_no;
        order.subject = ofs.subject;
        order.userConfirmKey = ofs.userConfirmKey;
        order.trade_status = ofs.trade_status;
        order.cancel_num = ofs.cancel_num;
        order.update_time = ofs.update_time;
        order.update_date = ofs.update_date;
        return order;
    }
}
