/*
 * Adapts two lists of name/value items into list rows, followed by a final row of void and refund
 * buttons that forward taps to a Listener. With no refund items, the layout is the data rows and
 * then the button row. Otherwise it is the data rows, a refund header, the refund rows and then
 * the button row. getCount and getView must agree on this position mapping, so a change to one
 * needs the same change to the other.
 */
package com.dorvatia.salespeed0.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.entity.DataItem;
import com.dorvatia.salespeed0.utils.DimenUtils;

import java.util.List;

public class DataItemAdapter extends BaseAdapter {
    private Context context;
    private List<DataItem> dataItems;
    private List<DataItem> dataRefundItems;
    /**
     * Only selects the row background drawable; clicks on data rows are not handled here.
     */
    private boolean clickAble;

    private Listener listener;

    public DataItemAdapter(Context context, List<DataItem> dataItems,List<DataItem> dataRefundItems, boolean clickAble, Listener listener) {
        this.context = context;
        this.dataItems = dataItems;
        this.clickAble = clickAble;
        this.listener = listener;
        this.dataRefundItems =dataRefundItems;
    }

    @Override
    public int getCount() {
        // For example, 3 data items and 0 refunds give 4 positions; 3 data items and 2 refunds
        // give 3 + 2 + 2 = 7, counting the header and the button row.
        if (dataRefundItems.size()==0) {
            return dataItems.size() + 1;
        }else{
            return dataItems.size()+2+dataRefundItems.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; every row is inflated fresh, which suits the mixed row
        // layouts without per-type view recycling.
        View view;
        if (dataRefundItems.size()==0) {
            if (position < dataItems.size()) {
                view = getDataItem(dataItems.get(position));
            } else {
                view = getButton();
            }
        }else{
            if (position < dataItems.size()) {
                view = getDataItem(dataItems.get(position));
            } else if(position==dataItems.size()){
                view = LayoutInflater.from(context).inflate(R.layout.trade_detail_refund_head, null);
                TextView tv= view.findViewById(R.id.tv);

                tv.setText(context.getResources().getString(R.string.trade_detail_refund));
            }else if (position > dataItems.size()&&position<=dataItems.size()+dataRefundItems.size() ) {
                // With 3 data items, positions 4 and 5 map to refund indexes 0 and 1, since one
                // slot is taken by the header at position 3.
                view = getDataItem(dataRefundItems.get(position-dataItems.size()-1));
            } else {
                view = getButton();
            }
        }
        return view;
    }

    private View getDataItem(DataItem dataItem) {
        View view = LayoutInflater.from(context).inflate(R.layout.data_item, null);
        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_value = view.findViewById(R.id.tv_value);
        tv_name.setText("" + dataItem.name);
        tv_value.setText("" + dataItem.value);
        if (clickAble) {
            view.setBackgroundResource(R.drawable.data_item_select_able);
        } else {
            view.setBackgroundResource(R.drawable.data_item);
        }
        // getDimension returns pixels, and setTextSize(float) expects sp, so the value is
        // converted back with px2sp.
        tv_name.setTextSize(DimenUtils.px2sp( context,context.getResources().getDimension(R.dimen.order_text_size14)));
        tv_value.setTextSize(DimenUtils.px2sp(context, context.getResources().getDimension(R.dimen.order_text_size14)));
        tv_name.setRight(tv_name.getMeasuredWidth());
        return view;
    }

    private View getButton() {
        View view = LayoutInflater.from(context).inflate(R.layout.trade_detail_void_refund_button, null);
        Button btn_void = view.findViewById(R.id.btn_void);
        Button btn_refund = view.findViewById(R.id.btn_refund);
        btn_void.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // listener must be non-null before either button is tapped, because it is called
                // without a check.
                listener.onCancelClick();

            }
        });
        btn_refund.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onRefundClick();

            }
        });

        return view;
    }

    public interface Listener {
        public void onCancelClick();

        public void onRefundClick();
    }

}
