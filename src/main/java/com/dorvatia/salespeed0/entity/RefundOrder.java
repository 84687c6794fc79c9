/*
 * Maps one refund record to table_refund_order for the xUtils database. The primary key is
 * refund_time, not trade_key, so one trade can have several refund rows, while two refunds with
 * the same refund_time string share one key.
 */
package com.dorvatia.salespeed0.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "table_refund_order")
public class RefundOrder implements Serializable {
    private static final long serialVersionUID = 2384324658227778080L;

    @Id(column = "refund_time")
    public String refund_time;
    @Column(column = "trade_key")
    public String trade_key;
    @Column(column = "refund_amount")
    public String refund_amount;
    @Column(column = "refund_date")
    public String refund_date;
    @Column(column = "refund_no")
    public String refund_no;
    @Column(column = "user_key")
    public String user_key;
}
