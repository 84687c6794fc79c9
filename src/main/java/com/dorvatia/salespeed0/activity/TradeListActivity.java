/*
 * Lists the current user's orders stored in the local database for one day, filtered by a
 * reference-number search and keyed either by trade date or by update date. From here the user can
 * refresh, open an order's details, or cancel an order through a swipe action. Most controls
 * funnel into updateView, which rebuilds the shared orders list that the adapter displays. The
 * select_type and order_by fields always change as a pair, and date holds the selected day as a
 * yyyyMMdd key. Cancel and refund screens report back to onActivityResult, which updates
 * selectOrder in place, and addOrder merges a single order into the list if it matches the current
 * filters.
 */
package com.dorvatia.salespeed0.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatia.salespeed0.MyApplication;
import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.adapter.OrderItemAdapter;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.Setting;
import com.dorvatia.salespeed0.entity.User;
import com.dorvatia.salespeed0.network.NetWorkServer;
import com.dorvatia.salespeed0.utils.AppUtil;
import com.dorvatia.salespeed0.utils.DimenUtils;
import com.dorvatia.salespeed0.utils.TimeUtil;
import com.dorvatia.salespeed0.utils.ToastUtil;
import com.caldalor.library.RefreshSwipeMenuListView;
import com.caldalor.library.SwipeMenu;
import com.caldalor.library.SwipeMenuCreator;
import com.caldalor.library.SwipeMenuItem;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TradeListActivity extends BaseActivity {
	/**
	 * Public handle to the live instance, set in onCreate and cleared in onDestroy, so it is null
	 * before the first onCreate and after onDestroy.
	 */
	public static TradeListActivity activity = null;
	OrderItemAdapter adapter;
	TextView tv_date;
	ImageView btn_date;
	ImageView btn_clear;
	EditText et_search;
	RefreshSwipeMenuListView rsmLv;
	RadioGroup rg_time;
	TextView tv_size;

	List<Order> orders = new ArrayList<Order>();
	String date;
	User user;
	/**
	 * A value of 1 selects the Chinese count label in updateView, and any other value selects the
	 * English one; onCreate overwrites it from Setting.
	 */
	int language = 1;
	public static final int REQUEST_CODE_INPUT_CANCEL_PASSWORD = 1000;
	public static final int REQUEST_CODE_INPUT_REFUND_PASSWORD = 1001;
	public static final int REQUEST_CODE_INPUT_AMOUNT = 2000;
	/**
	 * Column the query filters on (date or update_date). It is paired with order_by, which names
	 * the sort column (gmt_time or update_time) and also drives refresh and addOrder.
	 */
	public String select_type = "date";
	public String order_by = "gmt_time";
	/**
	 * Order last tapped or swiped; onActivityResult mutates this instance when a cancel or refund
	 * screen returns OK.
	 */
	public Order selectOrder = null;

	private void injectView() {
		tv_date = findViewById(R.id.tv_date);
		btn_date = findViewById(R.id.btn_date);
		btn_clear = findViewById(R.id.btn_clear);
		et_search = findViewById(R.id.et_search);
		rsmLv = findViewById(R.id.swipe);
		rg_time = findViewById(R.id.rg_time);
		tv_size = findViewById(R.id.tv_size);
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				updateView(view);
			}
		});
		findViewById(R.id.btn_date).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectDate(view);
			}
		});
		findViewById(R.id.iv_show).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectOrderBy(view);
			}
		});
		findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				refresh(view);
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				back(view);
			}
		});
		findViewById(R.id.activity_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideKeyBoard(view);
			}
		});
		findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearSearch(view);
			}
		});
	}

	/**
	 * Re-runs the local query from scratch. The list is cleared first, so a query error leaves it
	 * empty rather than stale, and the adapter is notified either way.
	 */
	public void updateView(View v) {

		tv_date.setText(TimeUtil.formatDate(date));
		String search = et_search.getText().toString().trim();

		orders.clear();
		try {
			Selector selector = Selector.from(Order.class);
			// Matches the selected day on the active date column, the logged-in user's confirm
			// key, and a substring of refer_no; an empty search becomes %%, which matches every
			// non-null reference number.
			selector.where(select_type, "=", date)
					.and("user_confirm_key", "=", user.userConfirmKey)
					.and("refer_no", "like", "%" + search + "%");
			// The true flag sorts descending on order_by.
			selector.orderBy(order_by, true);
			// The adapter holds the field's list, so results are copied into it rather than
			// replacing it.
			List<Order> found = MyApplication.dbUtil.findAll(selector);
			Log.d("orders", "" + (found == null));
			if (found != null) {
				orders.addAll(found);
				Log.d("orders size", "" + found.size());
			}
			// The no-result toast appears only for a non-empty search, so an empty day stays
			// silent.
			if (!TextUtils.isEmpty(search)
					&& (found == null || found.size() == 0)) {
				ToastUtil.showToast(this, getString(R.string.no_trade));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		adapter.notifyDataSetChanged();
		if (language == 1) {
			tv_size.setText("共" + adapter.getCount() + "筆");
		} else {
			tv_size.setText("Counts:" + adapter.getCount());
		}
	}

	private void selectDate(View v) {
		try {
			// The picker starts on the day parsed from the label text, not from the date field.
			Calendar calendar = TimeUtil.getCalendarFromDate(tv_date.getText()
					.toString());
			DatePickerDialog dialog = new DatePickerDialog(this,
					android.R.style.Theme_Holo_Light_Dialog,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							Calendar calendar = Calendar.getInstance();
							calendar.set(Calendar.YEAR, year);
							calendar.set(Calendar.MONTH, monthOfYear);
							calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

							// Calendar months are zero-based like monthOfYear, so no adjustment is
							// needed. The day is stored as yyyyMMdd for queries and shown as
							// yyyy-MM-dd, and then the list reloads.
							SimpleDateFormat format2 = new SimpleDateFormat(
									"yyyyMMdd");
							date = format2.format(calendar.getTime());
							format2 = new SimpleDateFormat("yyyy-MM-dd");
							tv_date.setText(format2.format(calendar.getTime()));
							updateView(null);
						}
					}, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));

			dialog.getWindow().setBackgroundDrawableResource(R.drawable.none);
			dialog.setTitle(R.string.select_trade_date);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void selectOrderBy(View v) {
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.select_by)
				.setItems(R.array.select_type,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Item 1 switches to update-date mode; every other item returns to
								// trade-date mode.
								if (which == 1) {
									select_type = "update_date";
									order_by = "update_time";
								} else {
									select_type = "date";
									order_by = "gmt_time";
								}
								updateView(null);
							}
						}).create();
		dialog.show();
	}

	private void refresh(View v) {
		// Days that TimeUtil.isInaMonth rejects are not refreshed at all. Otherwise local data is
		// shown first, and then a network refresh is requested for the whole selected day, with
		// type 1 in update-time mode and 0 in trade-time mode.
		if (!TimeUtil.isInaMonth(date)) {
			Toast.makeText(this, R.string.refersh_info2, Toast.LENGTH_SHORT)
					.show();
		} else {
			updateView(null);
			int type = 0;
			if ("update_time".equals(order_by)) {
				type = 1;
			}
			NetWorkServer.refresh(this, type, TimeUtil.getDayStartTime(date),
					TimeUtil.getDayEndTime(date), true);
		}
	}

	private void back(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_list);
		activity = this;
		ViewUtils.inject(this);
		injectView();
		user = User.get(this);
		date = TimeUtil.getNowDate();
		adapter = new OrderItemAdapter(this, orders);
		rsmLv.setAdapter(adapter);
		rsmLv.setListViewMode(0);

		rsmLv.setOnRefreshListener(new RefreshSwipeMenuListView.OnRefreshListener() {
			public void onLoadMore() {
			}

			public void onRefresh() {
				// The pull indicator closes after a fixed 500 ms, regardless of when the network
				// refresh finishes.
				rsmLv.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadCompleted();
					}
				}, 500);
				refresh(null);
			}
		});

		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// Each row gets exactly one swipe item, so index 0 in the menu click handler is
				// the cancel action.
				SwipeMenuItem cancalItem = new SwipeMenuItem(
						getApplicationContext());
				cancalItem.setBackground(new ColorDrawable(0xFF999999));
				cancalItem.setWidth(DimenUtils.dip2px(getApplicationContext(),
						72));
				cancalItem.setTitle("撤銷");
				cancalItem.setTitleSize(16);
				cancalItem.setTitleColor(Color.WHITE);
				cancalItem.setIcon(R.drawable.ic_order_item_cancel);
				menu.addMenuItem(cancalItem);
			}
		};
		// set creator
		rsmLv.setMenuCreator(creator);
		rsmLv.setItemClickListener(new RefreshSwipeMenuListView.ItemClickListener() {
			@Override
			public void onClick(int position) {
				// List positions are offset by one: position 0 never maps to an order, row p maps
				// to orders[p - 1], and positions past the list are ignored.
				if (position > 0 && position <= orders.size()) {
					selectOrder = orders.get(position - 1);
					Intent it = new Intent(TradeListActivity.this,
							TradeDetailActivity.class);
					it.putExtra("order", selectOrder);
					startActivity(it);
				}
			}
		});

		rsmLv.setOnMenuItemClickListener(new RefreshSwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				selectOrder = orders.get(position);

				switch (index) {
				case 0:
					cancleOrder(selectOrder);
					break;
				}
			}
		});
		rsmLv.setTouchModeListener(new RefreshSwipeMenuListView.TouchModeListener() {
			@Override
			public int getTouchMode(int position) {
				if (position > 0 && position <= orders.size()) {
					Order order = orders.get(position - 1);
					// Returns 1 only for TRADE_SUCCESS orders whose date is today; every other row
					// and any out-of-range position gets 0.
					if ("TRADE_SUCCESS".equals(order.trade_status)
							&& TimeUtil.getNowDate().equals(
									order.date)) {
						return 1;
					}
				}
				return 0;
			}
		});

		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning false lets the default handling of the editor action continue after
				// the reload.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					updateView(null);
				}
				return false;
			}
		});
		// Called once before the watcher is attached, so the clear button matches the initial
		// text.
		setClearStatus();
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setClearStatus();
			}
		});
		rg_time.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_trade_time) {
					select_type = "date";
					order_by = "gmt_time";
				} else if (checkedId == R.id.rb_update_time) {
					select_type = "update_date";
					order_by = "update_time";
				}
				updateView(null);
			}
		});
		// Read before the final updateView so that the first load uses the right count label. The
		// user and the adapter must already exist at this point, because updateView reads both.
		language = Setting.getLanguage(this);
		updateView(null);
	}

	private void clearSearch(View v) {
		et_search.setText("");
	}

	private void setClearStatus() {
		if (TextUtils.isEmpty(et_search.getText().toString())) {
			btn_clear.setVisibility(View.GONE);
		} else {
			btn_clear.setVisibility(View.VISIBLE);
		}
	}

	public void loadCompleted() {
		rsmLv.complete();
		rsmLv.setLoading(false);
	}

	public void refundDetail(Order order) {
		Intent it = new Intent(TradeListActivity.this, TradeDetailActivity.class);
		it.putExtra("order", order);
		startActivity(it);
	}

	/**
	 * Merges one order into the visible list only if it matches the current mode, day and search
	 * text.
	 */
	public synchronized void addOrder(final Order order) {
		Log.d("date", "" + date);
		Log.d("order.date", "" + order.date);
		String search = et_search.getText().toString().trim();
		// Because && binds tighter than ||, the date test passes either in gmt_time mode when the
		// order's date equals the selected day, or in update_time mode when its update_date does.
		// For example, in update_time mode an order whose update_date equals date passes even if
		// its trade date differs. The search text must then be empty or contained in refer_no.
		if (order != null
				&& ("gmt_time".equals(order_by)
						&& order.date != null
						&& order.date.equals(date) || "update_time"
						.equals(order_by)
						&& order.update_date != null
						&& order.update_date.equals(date))
				&& (TextUtils.isEmpty(search) || order.refer_no != null
						&& order.refer_no.contains(search))) {

			// List and adapter changes run on the UI thread. An order with a known trade_key
			// replaces its old entry at the same position; otherwise it is inserted at the top.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int index = findOrder(orders, order);
					if (index == -1) {
						orders.add(0, order);
					} else {
						orders.remove(index);
						orders.add(index, order);
					}
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Linear scan by trade_key. It returns -1 when the order is absent, and also when the scan
	 * throws, for example on a null trade_key in the list.
	 */
	public int findOrder(List<Order> orders, Order order) {

		try {
			for (int i = 0; i < orders.size(); i++) {
				if (orders.get(i).trade_key.equals(order.trade_key)) {
					return i;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	protected void onDestroy() {
		activity = null;
		super.onDestroy();
	}

	public void hideKeyBoard(View v) {
		AppUtil.hideViewKeyBoard(this, v);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private String password;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A confirmed cancel marks the selected order as closed with cancel_num 1, locally and
		// without reloading from the database.
		if (requestCode == REQUEST_CODE_INPUT_CANCEL_PASSWORD) {
			if (resultCode == RESULT_OK) {
				selectOrder.trade_status = "TRADE_CLOSED";
				selectOrder.cancel_num = "1";
				adapter.notifyDataSetChanged();
			}
		} else if (requestCode == REQUEST_CODE_INPUT_REFUND_PASSWORD) {
			if (resultCode == RESULT_OK && data != null
					&& data.hasExtra("password")) {
				// A non-empty refund password is kept in the field and leads straight to the
				// amount screen, whose result arrives under REQUEST_CODE_INPUT_AMOUNT.
				password = data.getStringExtra("password");
				if (!TextUtils.isEmpty(password)) {
					Intent it = new Intent(this, InputRefundAmountActivity.class);
					startActivityForResult(it, REQUEST_CODE_INPUT_AMOUNT);
				}
			}
		} else if (requestCode == REQUEST_CODE_INPUT_AMOUNT) {
			if (resultCode == RESULT_OK && data != null
					&& data.hasExtra("order")) {
				Order order = (Order) data.getSerializableExtra("order");
				// Only the returned status is copied onto the selected order, and cancel_num is
				// reset to 0.
				selectOrder.trade_status = order.trade_status;
				selectOrder.cancel_num = "0";
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void cancleOrder(Order order) {
		// The checks run in order: non-barcode orders get a toast, then already-closed orders,
		// then orders not dated today. Only an order that passes all three opens the password
		// screen in cancel mode.
		if (isOrderBarcode(order)) {
			Intent it = new Intent(this, InputPasswordActivity.class);
			if ("TRADE_CLOSED".equals(order.trade_status)) {
				ToastUtil.showToast(
						this,
						getResources()
								.getString(R.string.toast_voided));
			} else if (!TimeUtil.getNowDate().equals(order.date)) {
				ToastUtil.showToast(
						this,
						getResources()
								.getString(R.string.cannot_cancel));
			} else {
				it.putExtra("type", "cancel");
				it.putExtra("order", order);
				startActivityForResult(it, REQUEST_CODE_INPUT_CANCEL_PASSWORD);
			}
		} else {
			Toast.makeText(this, "不支持店鋪碼交易撤銷", Toast.LENGTH_SHORT).show();
		}
	}

	public boolean isOrderBarcode(Order order) {
		// An order counts as a barcode order when out_trade_no starts with the user's mid. It also
		// counts when the subject is non-empty and either starts with Re after trimming or starts
		// with Merchant untrimmed.
		return (order.out_trade_no != null && order.out_trade_no.startsWith(user.mid))
				|| (!TextUtils.isEmpty(order.subject) && (order.subject.trim()
						.startsWith("Re") || order.subject.startsWith("Merchant")));
	}
}
