/*
 * List adapter over a JSONArray of purchase options, where each row shows the price and the coin
 * amount and has a pay button. The button opens a PayPopupWindow whose chosen pay type reaches a
 * MoneyPayCallback bound to that row's JSON order. Type 0 starts an Alipay order whose result
 * returns through AlipayResultHandler; type 1 hands the order to PayManager. Both paths end in the
 * TaskKeyCallback set through setPayCallback. The popup is shared by all rows and gets a new
 * listener on each click.
 */
package com.sytetec.music.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.sytetec.music.R;
import com.sytetec.music.api.AlipayManager;
import com.sytetec.music.api.EventTracker;
import com.sytetec.music.api.PayManager;
import com.sytetec.music.ui.PayMoney;
import com.sytetec.music.ui.dialog.LoadingDialog;
import com.sytetec.music.ui.popup.PayPopupWindow;
import com.sytetec.music.ui.toast.CustomToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyAdapter extends BaseAdapter {

    Context context;
    JSONArray data;
    PayMoney.TaskKeyCallback payCallback;
    PayPopupWindow dialog;

    public MoneyAdapter(Context context) {
        this.context = context;
        // The context must be an Activity, since the popup and the payment calls cast it.
        dialog = new PayPopupWindow((Activity) context);
    }

    public void setPayCallback(PayMoney.TaskKeyCallback callback) {
        payCallback = callback;
    }

    public void setData(JSONArray data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // An unset array gives an empty list instead of throwing.
        return data == null ? 0 : data.length();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MoneyHolder holder = null;
        if (convertView != null && convertView.getTag() != null) {
            holder = (MoneyHolder) convertView.getTag();
        } else {
            // Click wiring happens only in inflate, so a recycled row keeps its listener; the
            // listener reads the holder's current item, which refresh updates.
            holder = new MoneyHolder();
            holder.inflate(position);
        }
        holder.refresh(position);
        holder.rootView.setTag(holder);
        return holder.rootView;
    }

    class MoneyPayCallback implements PayPopupWindow.OnPayTypeListener {
        // outer adapter, reached from the top-level result handler
        final MoneyAdapter adapter = MoneyAdapter.this;
        JSONObject order;

        public MoneyPayCallback(JSONObject data) {
            this.order = data;
        }

        @Override
        public void onPayTypeSelected(int type) {
            LoadingDialog.show((Activity) context, R.string.in_task);
            try {
                String id = order.getString("id");
                String cost = order.getString("cost");
                // value is the order's "value" divided by 100 and kept as a double string, e.g.
                // "650" gives "6.5", which is passed to the pay calls.
                String value = "" + Double.parseDouble(this.order.getString("value")) / 100;
                StringBuilder event = new StringBuilder();
                // The tracked label rounds that amount, so "6.5" is labelled 7 followed by the
                // cost and coin text.
                event.append(Math.round(Double.parseDouble(value))).append("元获").append(cost).append("金币");
                EventTracker.getInstance().trackMoneyBuy(event.toString());
                // A type other than 0 or 1 still records the event but starts no payment.
                if (type == 0) {
                    payByAlipay(id, cost, value);
                } else if (type == 1) {
                    payByOther(id, cost, value);
                }
            } catch (JSONException e) {
                CustomToast.createToast(context, R.string.paymoney_fail, 1).show();
            }
            // The popup is dismissed after every selection, including when the order JSON lacks a
            // field.
            dialog.dismiss();
        }

        /**
         * Exceptions from the order request are only logged, so no AlipayResultHandler message is
         * expected from a failed start.
         */
        void payByAlipay(String id, String cost, String value) {
            try {
                AlipayManager.getInstance().requestOrder(
                        (Activity) context,
                        id,
                        new StringBuilder().append(cost).append("金币").toString(),
                        value,
                        new AlipayResultHandler(this, cost));
            } catch (Exception e) {
                Log.e("MoneyAdapter", e.getMessage(), e);
                AlipayManager.log("===Error===" + e.getMessage());
            }
        }

        /**
         * The cost goes to PayManager as its pay method, and the adapter's payCallback becomes
         * PayManager's result callback before the order starts.
         */
        void payByOther(String id, String cost, String value) {
            PayManager.getInstance().setPayMethod(cost);
            PayManager.getInstance().setCallback(payCallback);
            PayManager.getInstance().payOrder((Activity) context, id);
        }
    }

    class MoneyHolder {
        // outer adapter, reached from the top-level click listener
        final MoneyAdapter adapter = MoneyAdapter.this;
        JSONObject item;
        View rootView;
        TextView descText;
        Button taskButton;
        TextView valueText;
        int position;

        void inflate(int position) {
            this.position = position;
            rootView = LayoutInflater.from(context).inflate(R.layout.item_money, null);
            valueText = (TextView) rootView.findViewById(R.id.tv_money);
            descText = (TextView) rootView.findViewById(R.id.tv_desc);
            taskButton = (Button) rootView.findViewById(R.id.btn_task);
            taskButton.setText(R.string.btn_paymoney_text);
            try {
                // item stays null while data is unset, and then no click listener is attached.
                if (data != null) {
                    item = data.getJSONObject(position);
                }
                if (item != null) {

                    taskButton.setOnClickListener(new MoneyClickListener(this));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        void refresh(int position) {
            this.position = position;
            try {
                if (data != null) {
                    // If data is unset, item keeps its previous value and the row shows stale
                    // text.
                    item = data.getJSONObject(position);
                }
                if (item != null) {
                    // Price text is the value divided by 100 and rounded, e.g. "650" gives "7元获".
                    String value = "" + Math.round(Double.parseDouble(item.getString("value")) / 100d) + "元获";
                    String desc = "" + item.getString("cost") + "金币";
                    valueText.setText(value);
                    descText.setText(desc);

                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }

    }

}
