package com.obvotor.meetup.order;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.event.activity.EventDetailNewActivity;
import com.obvotor.meetup.model.Order;
import com.obvotor.meetup.model.TicketDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * The order tab of EventDetailNewActivity: my paid orders (tickets) for the event shown there,
 * read from EventDetailNewActivity.eventID. Loaded when the view is made and again each time the
 * tab is shown, so a ticket bought meanwhile appears.
 */
public class EventDetailOrderFragment extends Fragment {

    private TextView emptyView;
    private List<Order> orders = new ArrayList<Order>();
    private OrderAdapter adapter;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            List<Order> result = (List<Order>) msg.obj;
            orders.clear();
            if (result != null) {
                orders.addAll(result);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.event_detail_order, container, false);
        ListView orderList = (ListView) view.findViewById(R.id.event_order_list);
        emptyView = (TextView) view.findViewById(R.id.event_order_empty);
        adapter = new OrderAdapter(inflater);
        orderList.setAdapter(adapter);
        loadOrders();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadOrders();
        }
    }

    private void loadOrders() {
        final int eventId = EventDetailNewActivity.eventID;
        new Thread() {
            @Override
            public void run() {
                List<Order> result = RestApiManager.getEventPaidOrder(eventId);
                Message msg = handler.obtainMessage();
                msg.obj = result;
                msg.sendToTarget();
            }
        }.start();
    }

    private class OrderAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        OrderAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.event_order_item, null);
            }
            Order order = orders.get(position);
            TextView ticketView = (TextView) convertView.findViewById(R.id.event_order_ticket);
            TextView timeView = (TextView) convertView.findViewById(R.id.event_order_time);
            TextView numberView = (TextView) convertView.findViewById(R.id.event_order_number);
            TicketDetail ticketDetail = order.getTicket_detail();
            if (ticketDetail != null) {
                ticketView.setText(ticketDetail.getComment());
                timeView.setText(ticketDetail.getStart_time() + " - " + ticketDetail.getEnd_time());
            } else {
                ticketView.setText("");
                timeView.setText("");
            }
            numberView.setText("订单号：" + order.getUuid());
            return convertView;
        }
    }
}
